/*
 * Shows the merchant's goods categories in a RecyclerView and opens CategoryEditActivity to add or
 * edit them. onCreate wires two create buttons, attaches the adapter and does the first load.
 * getData fetches through StoreViewModel, toggles an empty-state layout and replaces the adapter's
 * whole list. The list reloads whenever a CATEGORY_REFRESH or GOODS_REFRESH event arrives, so
 * changes saved on other screens appear here. Each row passes its id and name to the edit screen,
 * and its add button opens NewGoodsActivity.
 */
package com.valtabex.android.babyhome_merchant.ui.store

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.api.GoodsCategoryEntity
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CategoryListActivity : WhiteActionBarActivity(){
    private val viewModel: StoreViewModel by viewModels()
    private val adapter by lazy { Adapter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_list)
        setActionBarTitle("管理分类")
        setConfirmButtonOnClickListener("新建分类"){
            // Passing no extras makes the edit screen read id 0, so it opens in create mode. The
            // createCategory view below does the same.
            Internals.internalStartActivity(this, CategoryEditActivity::class.java, emptyArray())
        }
        findViewById<TextView>(R.id.createCategory).setOnClickListener {
            Internals.internalStartActivity(this, CategoryEditActivity::class.java, emptyArray())
        }
        initRecyclerView()
        getData()
    }

    override fun onEventMessage(message: EventMessage) {
        when (message.state) {
            // GOODS_REFRESH also triggers a reload because each row shows a goods count
            // (item.number) that goods changes can alter.
            EventMessage.EventState.CATEGORY_REFRESH,EventMessage.EventState.GOODS_REFRESH -> {
                getData()
            }
        }
    }

    private fun getData() {
        viewModel.getGoodsCategoryList {
            // setList still runs on an empty result, which clears any stale rows behind the
            // now-visible empty layout.
            if (it.isNotEmpty()) findViewById<FrameLayout>(R.id.emptyLayout).visibility=View.GONE else findViewById<FrameLayout>(R.id.emptyLayout).visibility=View.VISIBLE
            adapter.setList(it)
        }
    }
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
    }
    inner class Adapter : BaseQuickAdapter<GoodsCategoryEntity, BaseViewHolder>(
        R.layout.item_category_list_layout
    ) {
        override fun convert(holder: BaseViewHolder, item: GoodsCategoryEntity) {
            // The count is shown as item.number followed by a fixed suffix. For example, a
            // category with 3 goods shows "3个商品".
            holder.setText(R.id.name, item.name).setText(R.id.number, "${item.number}个商品")
            holder.getView<ShapeTextView>(R.id.edit).setOnClickListener {
                // The "id" and "name" keys must match the extras CategoryEditActivity reads; a
                // nonzero id puts it in edit mode with the name prefilled.
                Internals.internalStartActivity(this@CategoryListActivity, CategoryEditActivity::class.java, arrayOf("id" to item.id,"name" to item.name))
            }
            holder.getView<ShapeTextView>(R.id.add).setOnClickListener {
                // No extras are passed, so the row's category is not handed to NewGoodsActivity.
                Internals.internalStartActivity(this@CategoryListActivity, NewGoodsActivity::class.java, emptyArray())
            }
        }
    }
}
