/*
 * Robolectric tests of the seed merchant's order list and the order calls behind it. They cover
 * agreeing to and refusing refunds from a row, the timeline and refuse-reason layers, the
 * per-status rules of accept, refuse, print, finish and cancel, paging with load-more and refresh,
 * and the prices and buttons a row shows. The helpers share main and child, which openOrders sets,
 * so it must run before row, status, topLayer or adapter are used. Lists are measured and laid out
 * by hand so that their rows get bound, and overlay layers are found as the last child of the
 * content view. Orders and refund requests are created on the server directly, and results are
 * checked on both the adapter's data and the server's records.
 */
package com.valtabex.android.babyhome_merchant

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.valtabex.android.babyhome_merchant.api.BaseResultEntity
import com.valtabex.android.babyhome_merchant.api.OrderEntity
import com.valtabex.android.babyhome_merchant.ui.MainActivity
import com.valtabex.android.babyhome_merchant.ui.order.AfterSaleOrderChildFragment
import com.valtabex.android.babyhome_merchant.ui.order.OrderFragment
import com.valtabex.android.babyhome_merchant.ui.order.OrderViewModel
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.event.EventMessage.EventState.ORDER_NEW
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.MerchantServer

class OrderTest : AppTest() {
    /**
     * A getter, so each use reads the current server record for MerchantServer.SEED_PHONE.
     */
    private val seed get() = server.merchants.first { it.mobile == MerchantServer.SEED_PHONE }
    private fun order(id: Int) = server.orders.first { it.id == id }

    private lateinit var main: MainActivity
    private lateinit var child: AfterSaleOrderChildFragment
    private val list get() = child.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Getters that look up the child's list anew; the unchecked cast exposes the adapter's live
     * data.
     */
    @Suppress("UNCHECKED_CAST")
    private val adapter get() = list.adapter as BaseQuickAdapter<OrderEntity, *>

    /** Logs in as the seed merchant and opens the orders tab once its first page has arrived. */
    private fun openOrders(firstId: Int) {
        login()
        main = launch(MainActivity::class.java)
        val tab = main.supportFragmentManager.fragments.first { it is OrderFragment }
        child = tab.childFragmentManager.fragments.first() as AfterSaleOrderChildFragment
        // The newest order heads the first page, so seeing firstId on top shows that the page has
        // arrived; activities started by the launch are then cleared so later checks see only
        // those started by taps.
        waitUntil { adapter.data.firstOrNull()?.id == firstId }
        shadowOf(main).clearNextStartedActivities()
    }

    private fun layout(view: View) {
        // RecyclerView creates holders only for positions it has laid out, so a fixed 480 by 800
        // layout makes the scrolled-to row available.
        view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
    }

    /** The row the list shows for an order (scrolled into view). */
    private fun row(orderId: Int): View {
        // An order missing from the list gives -1, and then findViewHolderForAdapterPosition
        // returns null and !! throws.
        val position = adapter.data.indexOfFirst { it.id == orderId }
        list.scrollToPosition(position)
        layout(list)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads the adapter's copy, so it reflects what the list last loaded, not the server.
     */
    private fun status(orderId: Int) = adapter.data.first { it.id == orderId }.orderStatus.value

    /**
     * The content view's last child is the layer added on top most recently.
     */
    private fun topLayer(): View = main.findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }

    @Test
    fun refundsAreAgreedOrRefusedAndTheListReloads() {
        // a is placed first with a known buyer phone and b second, so b heads the newest-first
        // list.
        val a = server.placeOrder(buyerPhone = "13910000001").also { server.requestRefund(it, "不想要了") }
        val b = server.placeOrder().also { server.requestRefund(it, "点错了") }
        openOrders(b)
        // The refusal reasons must be loaded before the refuse layer can list them.
        waitUntil { App.cancelReasonList.isNotEmpty() }

        row(a).findViewById<View>(R.id.callBuyer).performClick()
        assertEquals("tel:13910000001", shadowOf(main).nextStartedActivity.data.toString())

        row(a).findViewById<View>(R.id.orderTimeLine).performClick()
        waitUntil { topLayer().findViewById<TextView>(R.id.orderNo) != null }
        assertEquals("订单编号：${order(a).orderNo}", topLayer().findViewById<TextView>(R.id.orderNo).text)
        // The timeline layer's list is laid out so its rows, including the refund reason, are
        // bound before texts reads them.
        layout(topLayer().findViewById(R.id.recyclerView))
        assertTrue(texts(topLayer()).contains("用户申请退款：不想要了"))
        topLayer().findViewById<View>(R.id.close).performClick()

        row(b).findViewById<View>(R.id.agree).performClick()
        // Agreeing sets the order to status 10.
        waitUntil { status(b) == 10 }
        assertEquals("已同意退款", lastToast())

        row(a).findViewById<View>(R.id.refuse).performClick()
        val reasons = topLayer().findViewById<RecyclerView>(R.id.recyclerView)
        layout(reasons)
        // Reason 1 is picked, so the server and the row must both carry App.cancelReasonList[1].
        reasons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        topLayer().findViewById<View>(R.id.ok).performClick()
        // Refusing sends a back to status 1.
        waitUntil { status(a) == 1 }
        assertEquals(App.cancelReasonList[1], order(a).refuseReason)
        assertEquals("拒绝原因: ${App.cancelReasonList[1]}", row(a).findViewById<TextView>(R.id.refuseReason).text)

        val c = server.placeOrder()
        // Posting ORDER_NEW on EventBus makes the list reload, so c, the newest order, comes
        // first.
        EventBus.getDefault().post(EventMessage(ORDER_NEW, ""))
        waitUntil { adapter.data.first().id == c }
    }

    @Test
    fun orderCallsMoveTheOrderAlongOnlyFromTheRightStatus() {
        login()
        launch(MainActivity::class.java)
        val shop = seed.shop!!
        // The seed shop's printer SN and key are swapped for test values and restored in finally,
        // even when an assertion fails.
        val (sn, key) = shop.sn to shop.key
        shop.sn = "T3SN"
        shop.key = "T3KEY"
        try {
            val vm = OrderViewModel()
            // call waits for one answer and flattens it to code and message, so each step is
            // asserted before the next call starts.
            fun call(block: ((BaseResultEntity<Any>) -> Unit) -> Unit): String {
                var answer: String? = null
                block { answer = "${it.code} ${it.message}" }
                waitUntil { answer != null }
                return answer!!
            }
            val a = server.placeOrder()
            // A fresh order cannot be finished until it has been accepted.
            assertEquals("500 该订单不能完成", call { vm.finishOrder(a, it) })
            assertEquals("1000 已接单", call { vm.refuseOrAccept(a, 1, it) })
            // Once accepted, the order can no longer be refused, so accept and refuse apply only
            // to a new order.
            assertEquals("500 订单状态已变化，请刷新", call { vm.refuseOrAccept(a, 2, it) })
            assertEquals("1000 已发送打印", call { vm.printOrder(a, it) })
            // The print job text contains the order number.
            assertTrue(shop.prints.last().contains(order(a).orderNo))
            assertEquals("1000 订单已完成", call { vm.finishOrder(a, it) })
            // The statuses traced here: 4 after finishing, 5 after refusing and 6 after
            // cancelling; a finished order cannot be cancelled.
            assertEquals(4, order(a).status)
            assertEquals("500 该订单不能取消", call { vm.cancelOrder(a, 1, it) })
            val b = server.placeOrder()
            assertEquals("1000 已拒单", call { vm.refuseOrAccept(b, 2, it) })
            assertEquals(5, order(b).status)
            val c = server.placeOrder()
            assertEquals("1000 订单已取消", call { vm.cancelOrder(c, 1, it) })
            assertEquals(6, order(c).status)
        } finally {
            shop.sn = sn
            shop.key = key
        }
    }

    @Test
    fun pagesLoadMoreUntilTheLastPageAndRefreshStartsOver() {
        // Twelve more orders are more than one ten-row page; last is the newest and heads the
        // list.
        repeat(11) { server.placeOrder() }
        val last = server.placeOrder()
        openOrders(last)
        val total = server.orders.count { it.merchantId == seed.id }
        assertEquals(10, adapter.data.size)
        val module = adapter.loadMoreModule
        // Each pass scrolls to the end to trigger load-more and waits for either more rows or End;
        // the size check shows that no page is appended beyond the total.
        while (module.loadMoreStatus != LoadMoreStatus.End) {
            val shown = adapter.data.size
            list.scrollToPosition(adapter.itemCount - 1)
            layout(list)
            waitUntil { adapter.data.size > shown || module.loadMoreStatus == LoadMoreStatus.End }
            assertTrue(adapter.data.size <= total)
        }
        assertEquals(total, adapter.data.size)
        // The distinct ids equal the total, so no order is listed twice.
        assertEquals(total, adapter.data.map { it.id }.distinct().size)

        child.onRefresh()
        waitUntil { adapter.data.size == 10 }
        assertEquals(last, adapter.data.first().id)
        // After a refresh, the first page of ten comes back with status Complete rather than End,
        // since more pages remain.
        assertEquals(LoadMoreStatus.Complete, module.loadMoreStatus)
    }

    @Test
    fun rowsShowPricesAndRefundButtonsOnlyWhileARefundIsPending() {
        // Quantities 2 and 1 of two goods still show 共2件, so the count is of goods lines, not
        // units.
        val goods = seed.shop!!.goods.filter { it.type == 1 }.take(2)
        val delivered = server.placeOrder(goods = mapOf(goods[0].id to 2, goods[1].id to 1))
        val selfHelp = server.placeOrder(selfHelp = true).also { server.requestRefund(it, "不要了") }
        openOrders(selfHelp)
        val o = order(delivered)
        val row = row(delivered)
        // The delivered order's total mentions the delivery fee; the self-help order's total has
        // no fee part.
        assertEquals("实际支付: ¥${o.totalPrice}\n(含配送费￥${o.deliverPrice})", row.findViewById<TextView>(R.id.totalPrice).text)
        assertEquals("￥${o.shoppingCartPrice}", row.findViewById<TextView>(R.id.actualPrice).text)
        assertEquals("商品信息(共2件)", row.findViewById<TextView>(R.id.goodsInfo).text)
        // The bottom buttons stay hidden when no refund is pending.
        assertFalse(row.findViewById<View>(R.id.bottomLayout).isShown)
        val refundRow = row(selfHelp)
        assertEquals("实际支付: ¥${order(selfHelp).totalPrice}", refundRow.findViewById<TextView>(R.id.totalPrice).text)
        assertTrue(refundRow.findViewById<View>(R.id.bottomLayout).isShown)

        // A refusal needs a reason; a refund already settled elsewhere is refused by the server.
        refundRow.findViewById<View>(R.id.refuse).performClick()
        // Confirming with no reason picked is refused on the screen, and the server status stays
        // 9.
        topLayer().findViewById<View>(R.id.ok).performClick()
        waitUntil { lastToast() == "请选择拒绝原因" }
        assertEquals(9, order(selfHelp).status)
        // Refund type 2 agrees behind the list's back, moving the server to 10 while the row still
        // shows the pending refund.
        OrderViewModel().refund(selfHelp, 2, null) {}
        waitUntil { order(selfHelp).status == 10 }
        row(selfHelp).findViewById<View>(R.id.agree).performClick()
        // Agreeing from the stale row is refused by the server, and the adapter still shows 9.
        waitUntil { lastToast() == "该订单没有待处理的退款" }
        assertEquals(9, status(selfHelp))
    }
}
