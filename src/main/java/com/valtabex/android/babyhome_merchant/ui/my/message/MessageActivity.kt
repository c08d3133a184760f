/*
 * Shows the merchant's messages in a paged list with pull-to-refresh and load-more, fetched from
 * AppViewModel.getMessageList. pageNo is the shared cursor: onRefresh resets it to 0, and getData
 * increments it before each request. Page 1 replaces the list and later pages are appended. Order
 * messages (type 1) show a red dot until read. Tapping one calls setLock, and a 1000 response code
 * marks the message read and posts ORDER_REFRESH.
 */
package com.valtabex.android.babyhome_merchant.ui.my.message

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeFrameLayout
import com.valtabex.android.babyhome_merchant.AppViewModel
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.api.MessageEntity
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.getEmptyView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_message.*
import splitties.toast.toast

class MessageActivity : WhiteActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the last page that was requested; 0 means none has been requested since the last
     * refresh.
     */
    private var pageNo = 0
    val viewModel: AppViewModel by viewModels()
    private val adapter: Adapter by lazy { Adapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        setActionBarTitle("消息")
        initRecyclerView()
        // The first load goes through onRefresh, so paging starts from a reset cursor.
        onRefresh()
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setEmptyView(getEmptyView(R.mipmap.ic_empty_message,"暂时没有消息哟～"))
        // Load-more calls getData directly, without a reset, so it requests the next page, pageNo
        // + 1.
        adapter.loadMoreModule.setOnLoadMoreListener {
            getData()
        }
        adapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
    }

    override fun onRefresh() {
        pageNo = 0
        getData()
    }

    private fun getData() {
        // The cursor is incremented before the request: a refresh goes 0 → 1, and the next scroll
        // goes 1 → 2.
        pageNo++
        viewModel.getMessageList(pageNo) {
            stopRefresh()
            // Page 1 replaces the data with setNewInstance, dropping rows left from before the
            // refresh; any other page is appended.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list)
            } else {
                adapter.addData(it.list)
            }
            // Paging ends only when pageNo equals totalPage exactly. For example, with totalPage
            // 3, load-more stops after page 3 arrives.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule.loadMoreEnd(false)
            }
        }
    }

    /**
     * Hides the refresh spinner after an 800 ms delay, then re-enables load-more and marks the
     * current load complete so that scrolling can request another page. The ?. guards against a
     * null layout reference when the delayed hide is posted.
     */
    private fun stopRefresh() {
        refreshLayout?.let {
            it.postDelayed({
                it.isRefreshing = false
            }, 800)
        }
        adapter.loadMoreModule.isEnableLoadMore = true
        adapter.loadMoreModule.loadMoreComplete()
    }

    /**
     * This is an inner class so that convert can reach the activity's viewModel and postEvent. The
     * row layout is chosen from MessageEntity.type.
     */
    inner class Adapter : BaseDelegateMultiAdapter<MessageEntity, BaseViewHolder>(), LoadMoreModule {
        init {
            setMultiTypeDelegate(object :
                BaseMultiTypeDelegate<MessageEntity>() {
                override fun getItemType(
                    data: List<MessageEntity>,
                    position: Int
                ): Int {
                    return data[position].type
                }
            })
            // Only types 1 and 2 have a layout registered here.
            getMultiTypeDelegate()?.addItemType(1, R.layout.item_message_order_layout)
                ?.addItemType(2, R.layout.item_message_system_layout)
        }

        override fun convert(holder: BaseViewHolder, item: MessageEntity) {
            holder.setText(R.id.content, item.content)
                .setText(R.id.time, item.createTime)
            // Only order messages get the red dot and the click handler; an isClick value of 1
            // means the message was already read.
            if (item.type == 1) {
                holder.getView<ShapeFrameLayout>(R.id.redPoint).visibility =
                    if (item.isClick == 1) View.GONE else View.VISIBLE
                holder.getView<RelativeLayout>(R.id.clickLook).setOnClickListener {
                    // Inside this callback, it is the setLock response, and its message is toasted
                    // whatever the code.
                    viewModel.setLock(item.id) {
                        toast(it.message)
                        if (it.code == 1000) {
                            postEvent(EventMessage.EventState.ORDER_REFRESH,"")
                            // The item is updated in place and the whole list is redrawn, so the
                            // red dot disappears without a refetch.
                            item.isClick = 1
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
