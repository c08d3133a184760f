/*
 * Exercises the store tab against the seed merchant's shop on the server: the summary counts,
 * switching the open status, editing the start price, binding a printer from a scanned code, and
 * the StoreViewModel call that sets isShopOpen. Because the tests change the shared seed shop,
 * keepShop saves sn, key and startPrice before each test, and restoreShop writes them back and
 * sets both open flags to 1 afterwards. openStore has to run first in a test because it sets main
 * and store. scan drives the QR screen and passes its result back only if that screen finished.
 */
package com.valtabex.android.babyhome_merchant

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.flyco.tablayout.CommonTabLayout
import com.valtabex.android.babyhome_merchant.ui.MainActivity
import com.valtabex.android.babyhome_merchant.ui.store.StoreFragment
import com.valtabex.android.babyhome_merchant.ui.store.StoreViewModel
import com.valtabex.android.common.scan.QRCodeActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.MerchantServer

class StoreTest : AppTest() {
    /**
     * These are getters, so each use looks the merchant and shop up again in the server's current
     * data.
     */
    private val seed get() = server.merchants.first { it.mobile == MerchantServer.SEED_PHONE }
    private val shop get() = seed.shop!!
    /**
     * Holds sn, key and startPrice in that order; restoreShop reads them back by position.
     */
    private var saved = emptyList<Any>()
    private lateinit var main: MainActivity
    private lateinit var store: StoreFragment

    private fun text(id: Int) = store.requireView().findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = store.requireView().findViewById<View>(id).performClick()

    /** Logs in and taps the store tab, once the shop summary has arrived. */
    private fun openStore() {
        login()
        main = launch(MainActivity::class.java)
        // The tab layout's first child holds one view per tab, and index 1 is the store tab.
        val tabs = main.findViewById<CommonTabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup
        tabs.getChildAt(1).performClick()
        idle()
        store = main.supportFragmentManager.fragments.first { it is StoreFragment } as StoreFragment
        assertFalse(store.isHidden)
        // A non-empty shop name is taken as the sign that the summary has arrived.
        waitUntil { text(R.id.name).isNotEmpty() }
        // Clears the activities started so far, so scan picks up only the printer request.
        shadowOf(main).clearNextStartedActivities()
    }

    /** Taps the printer row and has the scanner read [code]; returns the scanner screen. */
    private fun scan(code: String): QRCodeActivity {
        click(R.id.printerLayout)
        val request = shadowOf(main).nextStartedActivityForResult
        val scanner = launch(QRCodeActivity::class.java, request.intent)
        scanner.findViewById<QRCodeView>(R.id.qr_code_view).decode(code)
        // A scanner that keeps scanning has no result to pass back, so forwarding happens only
        // once it is finishing.
        if (scanner.isFinishing) shadowOf(main).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        return scanner
    }

    @Before
    fun keepShop() {
        saved = listOf(shop.sn, shop.key, shop.startPrice)
    }

    @After
    fun restoreShop() {
        shop.sn = saved[0] as String
        shop.key = saved[1] as String
        shop.startPrice = saved[2] as Double
        // Both open flags go back to 1 whatever state the test left the shop in.
        shop.openStatus = 1
        seed.isShopOpen = 1
    }

    @Test
    fun storeTabShowsTheShopAndSetsStatusStartPriceAndPrinter() {
        openStore()
        // Counts the seed merchant's orders whose createTime begins with today's yyyy-MM-dd date.
        val today = server.orders.count { it.merchantId == seed.id && it.createTime.startsWith(java.time.LocalDate.now().toString()) }
        assertEquals(shop.name, text(R.id.name))
        assertEquals(shop.goods.size.toString(), text(R.id.goodsNumber))
        assertEquals(today.toString(), text(R.id.orderNumber))

        // Each tap flips the status, from 1 to 2 and then back, and the waits read the server's
        // shop.
        click(R.id.storeOpenStatusLayout)
        waitUntil { shop.openStatus == 2 }
        click(R.id.storeOpenStatusLayout)
        waitUntil { shop.openStatus == 1 }

        click(R.id.startPriceLayout)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Searches the dialog's view tree depth-first for the first EditText, so no view id is
        // needed.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(dialog.window!!.decorView)!!.setText("5")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shop.startPrice == 5.0 }
        assertEquals("￥5", text(R.id.startPrice))

        // The printer code is the serial number and the key joined by a colon.
        val scanner = scan("T3SN001:T3KEY001")
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        waitUntil { text(R.id.printer) == "已绑定" }
        assertEquals("T3SN001" to "T3KEY001", shop.sn to shop.key)
        assertEquals("打印机绑定成功", lastToast())

        // A StoreViewModel made outside any screen still reaches the server, and it sets the
        // merchant's isShopOpen rather than shop.openStatus.
        val vm = StoreViewModel()
        vm.setStoreOrderOpen(2)
        waitUntil { seed.isShopOpen == 2 }
        vm.setStoreOrderOpen(1)
        waitUntil { seed.isShopOpen == 1 }
    }

    @Test
    fun onlyAPrinterCodeWithSnAndKeyBindsThePrinter() {
        // With sn cleared, the printer row starts out empty.
        shop.sn = ""
        openStore()
        assertEquals("", text(R.id.printer))

        // No colon: the scanner keeps scanning and says what to scan.
        val scanner = scan("HELLO")
        assertFalse(scanner.isFinishing)
        assertEquals("请扫描打印机底部二维码", lastToast())

        // A code without a key reaches the server, which refuses it.
        scan("T3SN002:")
        waitUntil { lastToast() == "打印机编号或密钥有误" }
        assertEquals("", text(R.id.printer))
        // The refused bind leaves the server's sn still empty.
        assertEquals("", shop.sn)
    }
}
