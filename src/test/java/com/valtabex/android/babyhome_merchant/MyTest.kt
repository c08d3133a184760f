/*
 * Robolectric tests of the merchant's Mine tab and the screens it opens. They cover the shop name,
 * address and balance on the tab; editing business days, notice and phone; the qualification image
 * viewer; the message list with read marks and paging; and the printer, config and user refresh
 * calls of AppViewModel. MineScreens builds each test's state on the test server first:
 * approvedMerchant registers, submits, approves and logs in a shop, and finishedOrder then adds
 * income, so it must follow approvedMerchant for the same phone. Each test then launches a screen
 * and waits with waitUntil for asynchronous loads. It drives views by click and asserts both on
 * shown text and on the server's merchant records, which the screens update.
 */
package com.valtabex.android.babyhome_merchant

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.flyco.tablayout.CommonTabLayout
import com.valtabex.android.babyhome_merchant.api.BaseResultEntity
import com.valtabex.android.babyhome_merchant.api.ConfigEntity
import com.valtabex.android.babyhome_merchant.api.LoginEntity
import com.valtabex.android.babyhome_merchant.api.MessageEntity
import com.valtabex.android.babyhome_merchant.ui.MainActivity
import com.valtabex.android.babyhome_merchant.ui.my.MyFragment
import com.valtabex.android.babyhome_merchant.ui.my.info.BusinessDayActivity
import com.valtabex.android.babyhome_merchant.ui.my.info.StoreDetailsActivity
import com.valtabex.android.babyhome_merchant.ui.my.info.StoreInfoActivity
import com.valtabex.android.babyhome_merchant.ui.my.message.MessageActivity
import com.valtabex.android.babyhome_merchant.ui.my.setting.AccountManagementActivity
import com.valtabex.android.babyhome_merchant.ui.my.wallet.MyWalletActivity
import com.valtabex.android.common.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Goods
import server.Merchant

/** Base of the Mine tab's tests: a merchant of their own, approved at the stand-in, and short view helpers. */
abstract class MineScreens : AppTest() {
    /** Registers [phone], submits its shop, has staff pass it (shop with a 25-yuan dish) and logs it in. */
    fun approvedMerchant(phone: String): Merchant {
        // The code returned for type 1 goes straight into the register body below, and the token
        // from registration is stored in Constant.TOKEN before addAuth is sent.
        val code = standIn("api/login/getVerficationCode?mobile=$phone&type=1")
        Constant.TOKEN = (standIn("api/login/register", """{"mobile":"$phone","authCode":"$code","password":"123456","schoolId":1}""") as Map<*, *>)["token"] as String
        // This submission supplies the shop name and shopAddressId that the Mine tab test reads
        // back, and the name and ID number that StoreDetailsActivity is expected to show;
        // shopImage lists two files, which the image viewer test relies on.
        standIn("api/userInfo/auth/addAuth", """{"shopName":"店$phone","shopPhone":"$phone","shopLogo":"a.png","shopImage":"a.png,b.png",
            "shopDetailAddress":"二楼","idCardFront":"a.png","idCardBack":"b.png","truename":"李四","idCardNo":"110101199001011234","businessId":11,"shopAddressId":11}""")
        // Approval is applied to the server record, and login runs only after it so that the
        // session is opened for the already approved merchant.
        server.review(phone, true)
        login(phone)
        // The dish is added to the server's own shop object, so only this merchant has it; its
        // 25.0 price is what finishedOrder's order later shows as balance. first throws if no
        // merchant has the phone.
        return server.merchants.first { it.mobile == phone }.also { it.shop!!.goods.add(Goods(1, 0, "套餐", "", "", 25.0)) }
    }

    /** A customer's order at the logged-in merchant [phone], accepted and finished: 25 yuan income. */
    fun finishedOrder(phone: String) {
        // The order must be accepted (type=1) before it is finished; OrderTest shows that
        // finishing a fresh order is refused.
        val id = server.placeOrder(phone)
        standIn("api/shopOrder/refuseOrAccept?id=$id&type=1", "{}")
        standIn("api/shopOrder/finish?id=$id", "{}")
    }
}

class MyTest : MineScreens() {
    @Test
    fun mineTabShowsShopAndBalanceAndOpensScreens() {
        approvedMerchant("13910040001")
        finishedOrder("13910040001")
        val main = launch(MainActivity::class.java)
        // Index 2 selects the Mine tab, whose MyFragment view is then used directly.
        main.findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 2
        val mine = main.supportFragmentManager.fragments.first { it is MyFragment }.requireView()
        // Both the balance and App.config arrive asynchronously; the service row below dials the
        // configured phone, so the test waits for both.
        waitUntil { mine.findViewById<TextView>(R.id.balances).text == "￥25.0" && App.config != null }
        assertEquals(listOf("店13910040001", "北京大学第一食堂"), listOf(R.id.name, R.id.address).map { mine.findViewById<TextView>(it).text })
        // Drains the activities started during launch, so startedClass below sees only the one
        // opened by each click.
        while (shadowOf(main).nextStartedActivity != null) continue
        // Each click must start exactly the screen it maps to; the pairs are checked one by one
        // against the next started activity.
        mapOf(
            R.id.message to MessageActivity::class.java, R.id.storeLayout to StoreInfoActivity::class.java,
            R.id.account to AccountManagementActivity::class.java, R.id.myWallet to MyWalletActivity::class.java
        ).forEach { (id, screen) ->
            mine.findViewById<View>(id).performClick()
            assertEquals(screen.name, startedClass(main))
        }
        // The service row starts a dial intent with a tel: uri instead of opening a screen.
        mine.findViewById<View>(R.id.service).performClick()
        assertEquals("tel:4000000000", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun storeInfoSavesDaysNoticeAndPhone() {
        val shop = approvedMerchant("13910040002").shop!!
        val info = launch(StoreInfoActivity::class.java)
        // The store info loads asynchronously; 08:00-22:00 is the time the server holds for a new
        // shop, and it is still unchanged at the final check on shop.businessTime.
        waitUntil { info.text(R.id.businessTime) == "08:00-22:00" }
        info.click(R.id.businessTimeLayout)
        val hours = next(info)
        hours.click(R.id.businessDayLayout)
        // The day picker is started for result, so it is launched by hand with the same intent,
        // and its result is fed back to hours further down.
        val request = shadowOf(hours).nextStartedActivityForResult
        val days = launch(BusinessDayActivity::class.java, request.intent)
        // This click at position 6 is the only change made to the days; the assertion below
        // expects days 1 to 6 back.
        days.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        days.click(R.id.rightText)
        // Robolectric does not pass results between activities, so the picker's result intent is
        // handed to hours explicitly.
        shadowOf(hours).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(days).resultIntent)
        assertEquals("1,2,3,4,5,6", hours.text(R.id.businessDay))
        hours.click(R.id.rightText)
        // Waiting for the hours screen to finish comes before reading the server record, which by
        // then holds the new days.
        waitUntil { hours.isFinishing }
        assertEquals("1,2,3,4,5,6" to "08:00-22:00", shop.day to shop.businessTime)

        info.click(R.id.noticeLayout)
        val notice = next(info)
        notice.type(R.id.content, "满20减3")
        // The counter shows the typed length against 120: the five-character notice gives 5/120.
        assertEquals("5/120", notice.text(R.id.count))
        notice.click(R.id.submit)
        // Nothing here reloads info, so the store info screen updates its notice on its own after
        // the notice screen submits.
        waitUntil { info.text(R.id.notice) == "满20减3" }
        assertEquals("满20减3", shop.notice)

        info.click(R.id.phoneLayout)
        val phone = next(info)
        phone.type(R.id.phoneEdit, "13910049999")
        phone.click(R.id.rightText)
        // As with the notice, the new phone is checked both on the info screen and on the server's
        // shop record.
        waitUntil { info.text(R.id.shopPhone) == "13910049999" }
        assertEquals("13910049999", shop.phone)
    }

    @Test
    fun storeDetailsShowsQualificationImages() {
        approvedMerchant("13910040003")
        val details = launch(StoreDetailsActivity::class.java)
        // The name and ID number come from the addAuth body sent in approvedMerchant.
        waitUntil { details.text(R.id.name) == "李四" }
        assertEquals("110101199001011234", details.text(R.id.idcardEdit))
        val images = details.findViewById<RecyclerView>(R.id.imagesRecycler)
        // shopImage was sent as two comma-separated files, so position 1 is the second image.
        waitUntil { images.findViewHolderForAdapterPosition(1) != null }
        // browser reads every text of the newest dialog and then dismisses it, so the next call
        // meets the next dialog rather than this one.
        fun browser() = ShadowDialog.getLatestDialog().let { texts(it.window!!.decorView).also { _ -> it.dismiss() } }
        images.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The viewer's counter is index over total: the second of two images gives 2/2, while the
        // single licence gives 1/1.
        assertTrue(browser().contains("2/2"))
        details.click(R.id.businessLicense)
        assertTrue(browser().contains("1/1"))
    }

    @Test
    fun messagesShowOrderAndSystemRowsAndMarkRead() {
        val me = approvedMerchant("13910040004")
        // The approval message plus this order's message make the two rows awaited below.
        server.placeOrder("13910040004")
        val page = launch(MessageActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        // The unchecked cast exposes the adapter's live data list, so rows grows as data arrives.
        @Suppress("UNCHECKED_CAST") val rows = (list.adapter as BaseQuickAdapter<MessageEntity, *>).data
        waitUntil { rows.size == 2 && list.findViewHolderForAdapterPosition(1) != null }
        // Row 0 is the order message, created after the approval message, so the newest message is
        // listed first.
        val order = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(list.findViewHolderForAdapterPosition(1)!!.itemView).contains("您的入驻资料已通过审核"))
        val viewModel = ViewModelProvider(page)[AppViewModel::class.java]
        var unread: Int? = null
        viewModel.unreadMessage { unread = it }
        // Only the order message counts as unread at first.
        waitUntil { unread == 1 }
        assertEquals(View.VISIBLE, order.findViewById<View>(R.id.redPoint).visibility)
        order.findViewById<View>(R.id.clickLook).performClick()
        waitUntil { list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.redPoint).visibility == View.GONE }
        // After the click, every message of this merchant is either type 2 or marked clicked.
        assertTrue(server.messages.filter { it.merchantId == me.id }.all { it.type == 2 || it.isClick == 1 })
        viewModel.unreadMessage { unread = it }
        waitUntil { unread == 0 }
    }

    /** Paging: ten rows a page, load-more appends the next page and ends on the last; refresh starts over. */
    @Test
    fun messagesPageLoadMoreAndRefresh() {
        val me = approvedMerchant("13910040005")
        // Eleven orders plus the approval message give twelve messages, more than the ten-row
        // first page, so load-more is needed.
        repeat(11) { server.placeOrder("13910040005") }
        // expected is read again at each use, so it also includes the order added before the
        // refresh; ids are sorted descending because the list shows the newest first.
        fun expected() = server.messages.filter { it.merchantId == me.id }.map { it.id }.sortedDescending()
        val page = launch(MessageActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as BaseQuickAdapter<MessageEntity, *>
        waitUntil { adapter.data.size >= 10 }
        // Scrolling to the last row triggers load-more until the module reports End.
        list.scrollToPosition(adapter.itemCount - 1)
        waitUntil { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        assertEquals(expected(), adapter.data.map { it.id })
        server.placeOrder("13910040005")
        // The order added after the list reached End appears only after onRefresh reloads from the
        // first page.
        page.onRefresh()
        waitUntil { adapter.data.first().id == expected().first() }
        list.scrollToPosition(adapter.itemCount - 1)
        waitUntil { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        // After refresh and a second full load-more, the list again equals every message once, in
        // order.
        assertEquals(expected(), adapter.data.map { it.id })
    }

    @Test
    fun printerCallsConfigAndUserRefresh() {
        val shop = approvedMerchant("13910040006").shop!!
        // The view model is taken from a launched MainActivity, after approvedMerchant has logged
        // the merchant in.
        val viewModel = ViewModelProvider(launch(MainActivity::class.java))[AppViewModel::class.java]
        val answers = mutableListOf<BaseResultEntity<Any>>()
        // Each call is awaited before the next, so answers stays in call order.
        viewModel.inspectPrinter { answers += it }
        waitUntil { answers.size == 1 }
        viewModel.updateSn("SN1004", "KEY1004") { answers += it }
        waitUntil { answers.size == 2 }
        viewModel.inspectPrinter { answers += it }
        waitUntil { answers.size == 3 }
        // Inspection answers 500 before updateSn has bound an SN and key, and 1000 after.
        assertEquals(listOf(500, 1000, 1000), answers.map { it.code })
        // After the three calls the shop record holds the bound SN and key and exactly one print
        // job.
        assertEquals(listOf("SN1004", "KEY1004", "1"), listOf(shop.sn, shop.key, shop.prints.size.toString()))
        var config: ConfigEntity? = null
        var user: BaseResultEntity<LoginEntity>? = null
        viewModel.getConfig { config = it }
        viewModel.refreshInfo { user = it }
        // getConfig and refreshInfo run side by side and are awaited together.
        waitUntil { config != null && user != null }
        assertEquals("4000000000" to "13910040006", config!!.phone to user!!.data.user.mobile)
    }
}
