/*
 * Tests the shared dialog helpers by calling them on a RichTextActivity opened with an empty title
 * and content, then reading the views they show by id. settle idles the main looper for one second
 * of app time so that layers finish appearing or closing. pick sets a wheel through NumberPicker's
 * private setValueInternal with notify true, so the selectors react as they would to a scroll.
 * Each test checks the values or calls that reach the callbacks, and that a layer's views are gone
 * once it closes.
 */
package com.valtabex.android.common

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.valtabex.android.babyhome_merchant.AppTest
import com.valtabex.android.common.entity.NameEntity
import com.valtabex.android.common.richtext.RichTextActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class DialogsTest : AppTest() {
    private lateinit var host: RichTextActivity

    @Before
    fun openHost() {
        // Empty title and content extras are enough for a host activity.
        host = launch(RichTextActivity::class.java, Intent().putExtra("title", "").putExtra("content", ""))
    }

    /**
     * Returns null once a layer has closed, which the asserts use.
     */
    private fun <V : View> view(id: Int): V? = host.findViewById(id)

    private fun text(id: Int) = view<TextView>(id)!!.text.toString()

    /** Runs a second of app time: layouts and the layers' animations finish. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun click(id: Int) {
        view<View>(id)!!.performClick()
        settle()
    }

    /** Taps the dimmed background around the layer that holds [id]. */
    private fun tapOutside(id: Int) {
        (view<View>(id)!!.parent.parent as View).performClick()
        settle()
    }

    /**
     * pick invokes a NumberPicker method on this view, so a WheelView has to be a NumberPicker for
     * it to work.
     */
    private fun wheel(id: Int) = view<WheelView>(id)!!

    /** The wheel [id] comes to rest on [index], telling its listener as a user's scroll does. */
    private fun pick(id: Int, index: Int) {
        // Reflection reaches the private setter, and the true argument makes it notify the
        // value-change listener.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(wheel(id), index, true)
    }

    /**
     * Builds a NameEntity whose list holds the given children; it is nested three levels deep for
     * the area selector.
     */
    private fun node(id: Int, name: String, vararg children: NameEntity) = NameEntity(id, name, list = children.toMutableList())

    @Test
    fun wheelSelectorsAnswerTheEntriesTheWheelsStopAt() {
        val picked = mutableListOf<String>()
        val schools = mutableListOf("北苑", "南苑", "东苑")
        host.showSingleSelector(schools) { picked += it }
        // Index 2 of the three schools.
        pick(R.id.wheelView1, 2)
        click(R.id.determine)
        host.showSingleIndexSelector(schools) { name, index -> picked += "$name$index" }
        pick(R.id.wheelView1, 1)
        click(R.id.determine)
        host.showSingleSelector(schools) { picked += it }
        // Cancel closes the layer without calling back.
        click(R.id.cancel)
        assertNull(view(R.id.wheelView1))
        // Hours run 09..24 then 01..08; minutes 00..59.
        host.showTimeSelector("开始") { picked += it }
        assertEquals("开始", text(R.id.title))
        // Untouched wheels give the first hour and the first minute, 09:00.
        click(R.id.determine)
        for ((hour, minute) in listOf(15 to 5, 23 to 59)) {
            host.showTimeSelector("结束") { picked += it }
            // Index 15 of 09..24 then 01..08 is 24, and index 23 is 08, which gives 24:05 and
            // 08:59.
            pick(R.id.wheelView1, hour)
            pick(R.id.wheelView2, minute)
            click(R.id.determine)
        }
        assertEquals(listOf("东苑", "南苑1", "09:00", "24:05", "08:59"), picked)

        val areas = mutableListOf(
            node(1, "江苏", node(11, "南京", node(111, "鼓楼"), node(112, "玄武")), node(12, "苏州", node(121, "姑苏"))),
            node(2, "浙江", node(21, "杭州", node(211, "西湖")), node(22, "宁波", node(221, "海曙"), node(222, "江北")))
        )
        var area = ""
        host.showThreeSelector(areas) { name, id -> area = "$name#$id" }
        // With no picks, the first entry at each level is taken, and the id is the leaf's, 111.
        click(R.id.determine)
        assertEquals("江苏-南京-鼓楼#111", area)
        host.showThreeSelector(areas) { name, id -> area = "$name#$id" }
        pick(R.id.wheelView1, 1)
        // Moving the top wheel reloads the second wheel with that province's cities.
        assertEquals(listOf("杭州", "宁波"), wheel(R.id.wheelView2).displayedValues.toList())
        pick(R.id.wheelView2, 1)
        assertEquals(listOf("海曙", "江北"), wheel(R.id.wheelView3).displayedValues.toList())
        pick(R.id.wheelView3, 1)
        click(R.id.determine)
        assertEquals("浙江-宁波-江北#222", area)
        // A moved wheel sends the wheels below it back to their first entry, and the id follows.
        host.showThreeSelector(areas) { name, id -> area = "$name#$id" }
        pick(R.id.wheelView2, 1)
        // The second wheel was moved first, so this shows the lower wheels being reset to 0.
        pick(R.id.wheelView1, 1)
        assertEquals(listOf(0, 0), listOf(wheel(R.id.wheelView2).currentItem, wheel(R.id.wheelView3).currentItem))
        assertEquals(listOf("西湖"), wheel(R.id.wheelView3).displayedValues.toList())
        click(R.id.determine)
        assertEquals("浙江-杭州-西湖#211", area)
        // Determine closes the layer.
        assertNull(view(R.id.wheelView3))
    }

    @Test
    fun hintDialogsShowTheirTextsAndRunTheTappedButtonsCallback() {
        val calls = mutableListOf<String>()
        host.showHintDialog("删除？") { calls += "ok" }
        assertEquals("删除？", text(R.id.hint2))
        click(R.id.ok)
        assertNull(view(R.id.hint2))
        // Locked: neither a tap outside nor the back key closes it, only its buttons.
        host.showHintDialog("退出？", { calls += "logout" }, { calls += "stay" })
        tapOutside(R.id.hint2)
        // The back key goes through the dispatcher, as a real press would.
        host.onBackPressedDispatcher.onBackPressed()
        assertNotNull(view(R.id.hint2))
        click(R.id.cancel)
        assertNull(view(R.id.hint2))
        host.showLeftHintDialog("保存？", "否", "是") { calls += "save" }
        assertEquals(listOf("保存？", "否", "是"), listOf(R.id.hint3, R.id.cancel, R.id.ok).map(::text))
        click(R.id.ok)
        // The agreement dialog runs once per button: ok reports agree and cancel reports refuse.
        for (button in listOf(R.id.ok, R.id.cancel)) {
            host.showAgreementHintDialog({ calls += "agree" }, { calls += "refuse" }, { calls += "user" }, { calls += "privacy" })
            val hint = view<TextView>(R.id.hint2)!!
            val text = hint.text as Spanned
            for (link in listOf("《隐私协议》", "《用户协议》")) {
                // Finds the clickable span that covers each link text and clicks it, as a tap on
                // the link would.
                text.getSpans(0, text.length, ClickableSpan::class.java)
                    .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == link }.onClick(hint)
            }
            click(button)
        }
        assertNull(view(R.id.hint2))
        // In each round the links are clicked privacy first, then user, and then the button's
        // callback runs.
        assertEquals(listOf("ok", "stay", "save", "privacy", "user", "agree", "privacy", "user", "refuse"), calls)

        host.showSimpleHintDialog("店铺休息中")
        assertEquals("店铺休息中", text(R.id.hint))
        click(R.id.close)
        // Texts that were already on screen are subtracted below, leaving only those of the two
        // selectors.
        val shown = texts(host).toSet()
        host.showPhotoSelector()
        host.showCustomerServiceSelector()
        assertEquals(listOf("拍照", "从相册选择", "取消", "在线客服", "电话客服", "取消"), texts(host) - shown)
        // getEmptyView returns a view without showing it; its text and the image's background are
        // checked.
        val empty = host.getEmptyView(R.mipmap.ic_empty_order, "无订单")
        assertEquals(listOf("无订单"), texts(empty))
        assertNotNull(empty.findViewById<View>(R.id.image).background)
    }

    @Test
    fun listLayersReportTheRowsTappedWhenTheyClose() {
        // The action bar title is the anchor the layer opens from.
        val anchor = host.findViewById<View>(R.id.action_bar_title)
        val kinds = listOf("全部", "待接单", "已完成")
        val reported = mutableListOf<Any>()
        var opened = 0
        // opened counts the open callbacks, and reported receives the chosen kind when the layer
        // closes.
        host.showTopLayer(anchor, kinds, "待接单", { opened++ }) { reported += it }
        settle()
        fun row(i: Int) = view<RecyclerView>(R.id.recyclerView)!!.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals(kinds, (0..2).map { row(it).findViewById<TextView>(R.id.text).text.toString() })
        // Only the current kind, 待接单, shows its icon.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), (0..2).map { row(it).findViewById<View>(R.id.icon).visibility })
        row(2).performClick()
        settle()
        assertNull(view(R.id.recyclerView))
        host.showTopLayer(anchor, kinds, "待接单", { opened++ }) { reported += it }
        // Closing by a tap outside reports the current kind unchanged.
        tapOutside(R.id.recyclerView)
        assertEquals(listOf("已完成", "待接单"), reported)
        assertEquals(2, opened)

        host.showMultipleChoiceLayer(anchor, listOf("米饭", "面条", "饮品"), listOf("米饭"), { opened++ }) { reported.add(it.toList()) }
        settle()
        // Tapping 0 drops 米饭, 2 adds 饮品, and 1 adds 面条 and then drops it again, which leaves only
        // 饮品.
        for (i in listOf(0, 2, 1, 1)) {
            row(i).performClick()
            settle()
        }
        tapOutside(R.id.recyclerView)
        assertEquals(listOf("饮品"), reported.last())
        assertNull(view(R.id.recyclerView))
    }
}
