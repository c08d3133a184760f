/*
 * Shows a paged list of after-sale orders, filtered by an int type read from the fragment
 * arguments. Pull-to-refresh, the list's load-more callback and the ORDER_NEW and ORDER_REFRESH
 * events all lead to getData. getData raises the shared pageNo counter before each
 * OrderViewModel.getOrderList request, and onRefresh resets the counter so the next request is
 * page 1. Rows whose status value is 9 offer refuse and agree actions that call viewModel.refund,
 * and the refuse action first asks for a reason in a bottom dialog. A success code of 1000 posts
 * ORDER_REFRESH, which comes back through onEventMessage and reloads the list.
 */
package com.valtabex.android.babyhome_merchant.ui.order

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.babyhome_merchant.App
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ShopAdapter
import com.valtabex.android.babyhome_merchant.api.OrderEntity
import com.valtabex.android.babyhome_merchant.showOrderTimeLine
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.callPhone
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.event.EventMessage.EventState.ORDER_NEW
import com.valtabex.android.common.event.EventMessage.EventState.ORDER_REFRESH
import com.valtabex.android.common.getEmptyView
import com.valtabex.android.common.postEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import splitties.toast.toast

class AfterSaleOrderChildFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Stores type under the "type" key, which getData reads with requireArguments, so an
         * instance built without this method throws on its first load.
         */
        fun newInstance(type: Int): AfterSaleOrderChildFragment {
            val args = Bundle()
            args.putInt("type", type)
            val fragment = AfterSaleOrderChildFragment()
            fragment.arguments = args
            return fragment
        }
    }

    val viewModel by viewModels<OrderViewModel>()

    /**
     * Holds the last page requested; 0 means none, and because getData increments it before
     * requesting, the first request after a reset is page 1.
     */
    private var pageNo = 0

    private val adapter by lazy { Adapter() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_after_sale_order_child_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onRefresh runs last because its callback uses the adapter and refresh layout that
        // initRecyclerView has just wired up.
        registerEvent()
        initRecyclerView()
        onRefresh()
    }

    /**
     * Both order events reload the list from page 1; every other event state is ignored.
     */
    override fun onEventMessage(message: EventMessage) {
        when (message.state) {
            ORDER_NEW -> {
                onRefresh()
            }

            ORDER_REFRESH -> {
                onRefresh()
            }

            else -> {}
        }
    }

    private fun initRecyclerView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(
            this
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(getEmptyView(R.mipmap.ic_empty_order, "暂时没有订单哟～"))
        // Each load-more trigger requests the next page through the same counter that refresh
        // resets.
        adapter.loadMoreModule.setOnLoadMoreListener {
            getData()
        }
        adapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
    }

    override fun onRefresh() {
        pageNo = 0
        getData()
    }

    /**
     * For example, a refresh sets pageNo to 0, this makes it 1, and the callback replaces the
     * list; a later load-more makes it 2 and appends instead.
     */
    private fun getData() {
        pageNo++
        val type = requireArguments().getInt("type")
        viewModel.getOrderList(pageNo, type) {
            stopRefresh()
            // pageNo is read when the callback runs, so the choice between replacing and appending
            // follows the counter at that moment.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list)
            } else {
                adapter.addData(it.list)
            }
            // With totalPage 3, the end of loading is marked only once page 3 has arrived, so no
            // further load-more requests are made.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule.loadMoreEnd(false)
            }
        }
    }

    /**
     * The spinner is cleared after an 800 ms delay, while load-more is re-enabled and marked
     * complete at once; a loadMoreEnd made after this call in the same callback takes precedence
     * on the last page.
     */
    private fun stopRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.apply {
            postDelayed({
                isRefreshing = false
            }, 800)
        }
        adapter.loadMoreModule.isEnableLoadMore = true
        adapter.loadMoreModule.loadMoreComplete()
    }

    /**
     * The ok button dismisses the layer and then passes the currently selected reason to func,
     * which keeps its initial value if no row was tapped; cancel dismisses without calling func.
     */
    fun showOrderRefundReason(func: (String) -> Unit) {
        AnyLayer.dialog(requireContext())
            .contentView(R.layout.dialog_refund_reason_layout)
            .backgroundResource(R.color.dialog_bg)
            .gravity(Gravity.BOTTOM)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomOutAnim(target)
                }
            })
            .bindData { layer ->
                val recyclerView = layer.getView<RecyclerView>(R.id.recyclerView)
                // Vertical scrolling is turned off for the reason list inside the dialog.
                recyclerView.layoutManager = object : LinearLayoutManager(requireContext()) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                val reasonAdapter = RefundReasonAdapter(App.cancelReasonList)
                recyclerView.adapter = reasonAdapter
                layer.getView<TextView>(R.id.ok).setOnClickListener {
                    layer.dismiss()
                    func.invoke(reasonAdapter.selectedItem)
                }
            }
            .onClickToDismiss(R.id.cancel)
            .show()
    }

    /**
     * Single-choice list: the selection is compared by string equality, so equal strings in the
     * list would both show as selected.
     */
    inner class RefundReasonAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_refund_reason_layout, list) {

        var selectedItem = ""

        override fun convert(holder: BaseViewHolder, item: String) {
            val icon = holder.getView<ImageView>(R.id.icon)
            if (selectedItem == item) {
                icon.setBackgroundResource(R.mipmap.ic_selected)
            } else {
                icon.setBackgroundResource(R.mipmap.ic_unselected)
            }
            holder.setText(R.id.text, item)
            // Tapping a row records its text and redraws every row, so only the matching icon
            // shows the selected image.
            holder.itemView.setOnClickListener {
                selectedItem = item
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Implementing LoadMoreModule supplies the loadMoreModule that initRecyclerView and getData
     * drive.
     */
    inner class Adapter :
        BaseQuickAdapter<OrderEntity, BaseViewHolder>(R.layout.item_order_after_sale_layout),
        LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: OrderEntity) {
            holder.setText(R.id.orderName, item.addressName)
                .setText(R.id.orderPhone, item.addressPhone)
                .setText(R.id.goodsInfo, "商品信息(共${item.cartList.size}件)")
                .setText(R.id.remark, "备注：${item.remark}")

            val builder = StringBuilder()
            // With a delivery fee above zero the price text takes two lines, the second giving the
            // fee; at zero or less only the paid total is shown.
            if (item.deliverPrice > 0) {
                builder.append("实际支付: ¥")
                builder.append(item.totalPrice)
                builder.append("\n")
                builder.append("(含配送费￥")
                builder.append(item.deliverPrice)
                builder.append(")")
            } else {
                builder.append("实际支付: ¥")
                builder.append(item.totalPrice)
            }
            holder.setText(R.id.totalPrice, builder.toString())
                .setText(R.id.actualPrice, "￥${item.actualPrice}")
                .setText(
                    R.id.orderStatus,
                    "${item.orderStatus.shopName}"
                )
                .setText(R.id.orderNumber, item.orderNumber ?: "")
            // When orderNumber is null the row is hidden and its text is set to an empty string.
            holder.getView<LinearLayout>(R.id.orderNumLayout).isVisible =
                item.orderNumber != null
            holder.getView<LinearLayout>(R.id.callBuyer).setOnClickListener {
                requireActivity().callPhone(item.addressPhone)
            }
            val bottomLayout = holder.getView<LinearLayout>(R.id.bottomLayout)
            // The accept and refuse buttons are visible only for status value 9, although their
            // click listeners are set on every row.
            bottomLayout.isVisible = item.orderStatus.value == 9
            // Refusing sends type 1 with the reason picked in the dialog; the toast shows the
            // server message whether or not the call succeeds.
            holder.getView<ShapeTextView>(R.id.refuse).setOnClickListener {
                showOrderRefundReason {
                    viewModel.refund(item.id, 1, it) {
                        toast(it.message)
                        if (it.code == 1000) {
                            postEvent(ORDER_REFRESH, "")
                        }
                    }
                }
            }
            holder.getView<ShapeTextView>(R.id.agree).setOnClickListener {
                // Agreeing sends type 2 with no reason; as with refusing, code 1000 triggers a
                // list refresh through the event bus.
                viewModel.refund(item.id, 2, null) {
                    toast(it.message)
                    if (it.code == 1000) {
                        postEvent(ORDER_REFRESH, "")
                    }
                }
            }
            val cancelReason = holder.getView<TextView>(R.id.cancelReason)
            val refuseReason = holder.getView<TextView>(R.id.refuseReason)
            // Visibility is set in both branches because rows are recycled, so a row with no
            // reason must not keep text from an earlier order.
            if (item.refundReason.isNullOrBlank()) {
                cancelReason.isVisible = false
            } else {
                cancelReason.isVisible = true
                cancelReason.text = "取消原因: ${item.refundReason}"
            }
            if (item.refuseReason.isNullOrBlank()) {
                refuseReason.isVisible = false
            } else {
                refuseReason.isVisible = true
                refuseReason.text = "拒绝原因: ${item.refuseReason}"
            }
            // Each bind creates a new layout manager and a ShopAdapter over a fresh mutable copy
            // of cartList.
            holder.getView<RecyclerView>(R.id.recyclerView).layoutManager =
                object : LinearLayoutManager(requireContext()) {
                    override fun canScrollVertically(): Boolean {
                        return true
                    }
                }
            holder.getView<RecyclerView>(R.id.recyclerView).adapter = ShopAdapter(item.cartList.toMutableList())
            // The timeline dialog opens only after orderTrack returns its data, and it receives
            // the order together with a mutable copy of the track list.
            holder.getView<RelativeLayout>(R.id.orderTimeLine).setOnClickListener {
                viewModel.orderTrack(item.id) {
                    requireContext().showOrderTimeLine(item, it.toMutableList())
                }
            }
        }
    }
}
