package com.valtabex.android.babyhome_merchant

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtabex.android.babyhome_merchant.api.BaseResultEntity
import com.valtabex.android.babyhome_merchant.api.LoginEntity
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.Constant
import com.valtabex.android.common.getDateFormatGson
import com.valtabex.android.common.localCache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.MerchantServer

/** The server stand-in, started once for the test JVM; the app's base-URL setting points at it. */
object TestServer {
    val server = MerchantServer()
    val url: String = server.start().also { System.setProperty("babyhome.api.url", it) }
}

/** Calls the stand-in with the current token and gives back the data of its 1000 answer. */
fun standIn(path: String, json: String? = null): Any? {
    val request = Request.Builder().url(TestServer.url + path).header("Authorization", Constant.TOKEN)
    if (json != null) request.post(json.toRequestBody("application/json".toMediaType()))
    val answer = Gson().fromJson(OkHttpClient().newCall(request.build()).execute().body!!.string(), Map::class.java)
    check(answer["code"] == 1000.0) { answer["message"]!! }
    return answer["data"]
}

/**
 * Base of the app's tests: the app runs under Robolectric against the server stand-in, logged out
 * at the start of each test; the activities a test opens are destroyed after it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server: MerchantServer get() = TestServer.server
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun loggedOut() {
        TestServer.url
        ActivityCollector.finishAll()
        Constant.IS_LOGIN = false
        Constant.TOKEN = ""
        App.loginEntity = null
    }

    @After
    fun closeActivities() {
        controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        idle()
    }

    /** Logs in at the server stand-in and keeps the answer where PasswordLoginActivity keeps it. */
    fun login(phone: String = MerchantServer.SEED_PHONE, password: String = "123456") {
        val request = Request.Builder().post(ByteArray(0).toRequestBody())
            .url("${TestServer.url}api/login/passwordLogin?username=$phone&password=$password&type=3").build()
        val json = OkHttpClient().newCall(request).execute().body!!.string()
        val type = object : TypeToken<BaseResultEntity<LoginEntity>>() {}.type
        val result: BaseResultEntity<LoginEntity> = getDateFormatGson().fromJson(json, type)
        check(result.code == 1000) { result.message }
        Constant.IS_LOGIN = true
        Constant.TOKEN = result.data.token
        App.loginEntity = result.data
    }

    /** The first-run agreement was accepted earlier, as PasswordLoginActivity records it. */
    fun agreed() = RuntimeEnvironment.getApplication().localCache(Constant.IS_FIRST, false)

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        idle()
        return controller.get()
    }

    /** Opens the app's activity that [from] started last, as Android would. */
    fun next(from: Activity): Activity {
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null } ?: error("nothing was started")
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun startedClass(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [condition] holds: server answers arrive on other threads. */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The texts that the views under [view] show. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
