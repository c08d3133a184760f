/*
 * Drives the app's push receiver, foreground service and web and rich-text pages under
 * Robolectric, and checks only what they visibly do. push builds the broadcast the JPush service
 * would send and idles the main looper. The tests then read started activities, created media
 * players, EventBus postings and log lines. startedActivities drains the queue of started
 * activities, so a test calls it once to throw away earlier starts before the step it checks. The
 * app instance, the looper helpers and the test server come from AppTest.
 */
package com.valtabex.android.babyhome_merchant

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.style.StyleSpan
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valtabex.android.babyhome_merchant.api.OrderEntity
import com.valtabex.android.babyhome_merchant.ui.MainActivity
import com.valtabex.android.common.base.WebActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.event.EventMessage.EventState
import com.valtabex.android.common.postEvent
import com.valtabex.android.common.richtext.RichTextActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer

class ComponentsTest : AppTest() {
    /**
     * Records the state of each EventMessage posted on the default EventBus while registered, so a
     * test can assert that no event at all was posted.
     */
    class PostedEvents {
        val states = mutableListOf<EventState>()

        @Subscribe
        fun on(message: EventMessage) {
            states += message.state
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** Sends cn.jpush.android.intent.[action] to the app as the push service does, with the extras named by their last part. */
    private fun push(action: String, vararg extras: Pair<String, Any>?) {
        // The category and the package both name the app, so the broadcast reaches only the app's
        // own receiver.
        val intent = Intent("cn.jpush.android.intent.$action").addCategory(app.packageName).setPackage(app.packageName)
        // Each non-null pair goes in its own Bundle merged into the intent, and key "EXTRA"
        // becomes cn.jpush.android.EXTRA. A null pair, as in the NOTIFICATION_OPENED call given
        // only null, is dropped, so that intent carries no extras.
        for ((key, value) in extras.filterNotNull()) intent.putExtras(Bundle().apply {
            // Ints and Booleans keep their type in the bundle, and anything else is stored through
            // toString.
            when (value) {
                is Int -> putInt("cn.jpush.android.$key", value)
                is Boolean -> putBoolean("cn.jpush.android.$key", value)
                else -> putString("cn.jpush.android.$key", value.toString())
            }
        })
        app.sendBroadcast(intent)
        // The broadcast is delivered through the main looper, so the receiver runs only once
        // idle() drains it.
        idle()
    }

    /**
     * Every simulated notification uses id 7, and only the JSON in EXTRA varies.
     */
    private fun notification(extra: String) = push("NOTIFICATION_RECEIVED", "NOTIFICATION_ID" to 7, "EXTRA" to extra)

    /**
     * generateSequence stops at the first null, so this returns and consumes every activity
     * started since the last call, in start order.
     */
    private fun startedActivities() = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()

    @Test
    fun newOrderNotificationPlaysSoundAndReloadsOrdersAndOpenedOneOpensMain() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // An empty MediaInfo for any source lets ShadowMediaPlayer prepare and start without real
        // audio, and the create listener collects every player the app makes.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        login()
        // A first order makes the list non-empty, so the later wait can tell the new order has
        // arrived when its id is at the top.
        server.placeOrder()
        val main = launch(MainActivity::class.java)
        @Suppress("UNCHECKED_CAST")
        val orders = main.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<OrderEntity, *>
        waitUntil { orders.data.isNotEmpty() }
        // The service must exist for the notification to reach it, and destroying it in finally
        // keeps it from carrying into other tests.
        val service = Robolectric.buildService(ForegroundService::class.java).create()
        try {
            val orderId = server.placeOrder()
            // messageType 1 with userType 2 is the case that plays the new-order sound and reloads
            // the list. The next test shows that other types are only logged.
            notification("""{"messageType":1,"userType":2}""")
            waitUntil { players.isNotEmpty() && orders.data.first().id == orderId }
            assertEquals(R.raw.order_new, players.single().sourceResId)
            assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
            // Discards the activities started so far, so the next assertion sees only what the
            // opened notification starts.
            startedActivities()
            push("NOTIFICATION_OPENED", "EXTRA" to "{}")
            assertEquals(listOf(MainActivity::class.java.name), startedActivities())
        } finally {
            service.destroy()
        }
    }

    @Test
    fun otherPushActionsAndMessageTypesAreOnlyLogged() {
        val events = PostedEvents().also { EventBus.getDefault().register(it) }
        try {
            push("REGISTRATION", "REGISTRATION_ID" to "reg-1391000")
            push("CONNECTION", "CONNECTION_CHANGE" to true)
            push("NOTIFICATION_CLICK_ACTION", "EXTRA" to "")
            // Covers an unknown messageType, an empty object and text that is not JSON. None of
            // them may post an event.
            for (extra in listOf("""{"messageType":2}""", "{}", "not json")) notification(extra)
            push("NOTIFICATION_OPENED", null)
            assertEquals(emptyList<EventState>(), events.states)
            // All messages for the receiver's tag are joined, so each expected line only has to
            // appear somewhere in them.
            val logs = ShadowLog.getLogsForTag("JPushReceiver").joinToString("\n") { it.msg }
            for (line in listOf("接收Registration Id : reg-1391000", "connected state change to true", "Unhandled intent - cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION")) {
                assertTrue(logs, logs.contains(line))
            }
        } finally {
            EventBus.getDefault().unregister(events)
        }
    }

    @Test
    fun foregroundServiceShowsItsNotificationAndStopsReactingOnceDestroyed() {
        // start only queues a service intent, and the test then creates the service from that same
        // intent to inspect what it shows.
        ForegroundService.start(app)
        val intent = shadowOf(app).nextStartedService
        assertEquals(ForegroundService::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildService(ForegroundService::class.java, intent).create()
        val service = shadowOf(controller.get())
        // 1001 is the id the service gives its foreground notification.
        assertEquals(1001, service.lastForegroundNotificationId)
        val shown = service.lastForegroundNotification
        assertEquals(listOf("商家端", "正在后台运行中"), listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).map { shown.extras.getString(it) })
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getSystemService(NotificationManager::class.java).getNotificationChannel(shown.channelId).importance)
        startedActivities()
        // While the service is alive, a NOTIFICATION_OPENED event on the bus makes it start
        // MainActivity. After destroy, the same event starts nothing.
        postEvent(EventState.NOTIFICATION_OPENED, "")
        idle()
        assertEquals(listOf(MainActivity::class.java.name), startedActivities())
        ForegroundService.stop(app)
        assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        controller.destroy()
        postEvent(EventState.NOTIFICATION_OPENED, "")
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun webAndRichTextPagesShowTheirTitleAndContent() {
        // The WebView only records the URL it is asked to load, so the test compares that URL
        // without any page being fetched.
        val url = "${TestServer.url}page/use"
        val web = launch(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("title", "用户协议").putExtra("path", url))
        assertEquals("用户协议", web.findViewById<TextView>(R.id.action_bar_title).text.toString())
        assertEquals(url, shadowOf(web.findViewById<FrameLayout>(R.id.container_layout).getChildAt(0) as WebView).lastLoadedUrl)
        // The bold part must come out as a single StyleSpan over exactly its text. trim removes
        // the line breaks the paragraph adds around the text.
        val content = "<p>本店<b>满20元</b>起送</p>"
        val rich = launch(RichTextActivity::class.java, Intent(app, RichTextActivity::class.java).putExtra("title", "店铺公告").putExtra("content", content))
        assertEquals("店铺公告", rich.findViewById<TextView>(R.id.action_bar_title).text.toString())
        val text = rich.findViewById<TextView>(R.id.richText).text as Spanned
        assertEquals("本店满20元起送", text.toString().trim())
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        assertEquals("满20元", text.substring(text.getSpanStart(bold), text.getSpanEnd(bold)))
    }
}
