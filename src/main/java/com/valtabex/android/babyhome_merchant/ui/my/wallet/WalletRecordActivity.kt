/*
 * Lists income bills page by page, with pull-to-refresh and load-more. pageNo is the shared
 * cursor: onRefresh resets it to 0, and getData increments it before each request, so a refresh
 * always asks for page 1. Page 1 replaces the adapter's list, and later pages append to it. Every
 * response clears the refresh spinner and re-arms load-more, and load-more is ended once the
 * current page equals the reported totalPage. The inner Adapter binds each bill to a row and picks
 * the sign and colour of the amount from its status.
 */
package com.valtabex.android.babyhome_merchant.ui.my.wallet

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.api.BillEntity
import com.valtabex.android.common.getEmptyView
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import splitties.resources.color

//收入明细
class WalletRecordActivity : WhiteActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {

    private val adapter : Adapter by lazy { Adapter() }
    /**
     * Number of the last page requested. A value of 0 means none yet, so the next getData call
     * asks for page 1.
     */
    private var pageNo = 0

    private val viewModel: WalletViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_record)
        setActionBarTitle("收入明细")
        initRecyclerView()
        onRefresh()
    }

    private fun initRecyclerView() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener(this@WalletRecordActivity)
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@WalletRecordActivity)
            adapter = this@WalletRecordActivity.adapter
        }
        adapter.setEmptyView(getEmptyView(R.mipmap.ic_empty_bill, "暂时没有收入明细～"))
        // Reaching the end of the list calls getData, which requests the page after pageNo.
        adapter.loadMoreModule.setOnLoadMoreListener { getData() }
        adapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
    }

    override fun onRefresh() {
        pageNo = 0
        getData()
    }

    private fun getData() {
        // pageNo is incremented before the request is sent. After a refresh it goes from 0 to 1,
        // and the following load-more asks for page 2.
        pageNo += 1
        viewModel.getBillDetail(pageNo){
            stopRefresh()
            // Page 1 replaces all existing rows, so refreshed data never stacks on top of old
            // data.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list)
            } else {
                adapter.addData(it.list)
            }
            // Only an exact match ends paging. With totalPage 3, load-more ends when page 3
            // arrives.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule.loadMoreEnd(false)
            }
        }
    }

    private fun stopRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.apply {
            // The spinner is cleared 800 ms later rather than immediately.
            postDelayed({
                isRefreshing = false
            }, 800)
        }
        adapter.loadMoreModule.apply {
            // Load-more is re-enabled on every response, so a refresh after loadMoreEnd allows
            // paging again.
            isEnableLoadMore = true
            loadMoreComplete()
        }
    }

    inner class Adapter : BaseQuickAdapter<BillEntity, BaseViewHolder>(
        R.layout.item_wallet_record_layout
    ), LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: BillEntity) {
            holder.getView<View>(R.id.line).apply {
                // The divider is hidden on the row that is currently last in the data, and shown
                // on every other row.
                visibility = if (holder.layoutPosition == data.size - 1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            holder.getView<View>(R.id.icon).apply {
                // The icon is hidden for bills of type 1 and shown for every other type.
                visibility = if(item.type == 1){
                    View.GONE
                }else{
                    View.VISIBLE
                }
            }
            holder.setText(R.id.text, item.name).setText(R.id.time, item.createTime)
            holder.getView<TextView>(R.id.money).apply {
                // A status value of 1 shows the price with a plus sign in color_f33. Any other
                // value shows a minus sign in color_11C.
                if(item.status.value == 1){
                    setTextColor(context.color(R.color.color_f33))
                    text = "+￥${item.price}"
                }else{
                    setTextColor(context.color(R.color.color_11C))
                    text = "-￥${item.price}"

                }
            }
        }

    }
}
