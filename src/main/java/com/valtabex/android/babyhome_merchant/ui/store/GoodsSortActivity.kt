/*
 * Shows one category's goods in a draggable list and saves the order the user sets. onCreate wires
 * the save button, enables dragging on the list, then loads the goods for the "id" extra into the
 * adapter. Saving sends the ids of the adapter's current items, in list order, as one comma-joined
 * string.
 */
package com.valtabex.android.babyhome_merchant.ui.store

import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.api.GoodsEntity
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import splitties.toast.createToast

class GoodsSortActivity : WhiteActionBarActivity() {

    private val viewModel by viewModels<StoreViewModel>()
    private val adapter by lazy { Adapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_sort)
        setActionBarTitle("商品排序")
        setConfirmButtonOnClickListener("保存") {
            // The ids follow the list's current order: items with ids 5, 2 and 9 shown top to
            // bottom give "5,2,9".
            viewModel.sortGoods(adapter.data.map { it.id }.joinToString(",")) {
                createToast(it.message, Toast.LENGTH_SHORT).show()
                // The server message is shown on every reply, but the goods refresh event is
                // posted only for code 1000.
                if (it.code == 1000) {
                    postEvent(EventMessage.EventState.GOODS_REFRESH, "")
                }
            }
        }
        initRecyclerView()
        getData()
    }

    private fun getData() {
        // Without an "id" extra, the request uses category 0.
        viewModel.getCategoryGoodsList(intent.getIntExtra("id", 0)) {
            // A mutable list is passed because dragging moves items inside the adapter's data.
            adapter.setNewInstance(it.toMutableList())
        }
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.draggableModule.isDragEnabled = true
    }

    inner class Adapter : BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_goods_sort_layout),
        DraggableModule {
        override fun convert(holder: BaseViewHolder, item: GoodsEntity) {
            loadImage(item.image, holder.getView<ImageView>(R.id.image))
            holder.setText(R.id.title, item.name)
                .setText(R.id.monthSales, "月售" + item.monthSales)
                .setText(R.id.price, "￥" + item.price)
        }
    }
}
