/*
 * Shows a merchant's goods grouped by category: a category list beside a list of the selected
 * category's goods, with buttons that open category, sort and goods-editing screens. getData
 * fetches the categories through StoreViewModel, each category carrying its own goods list, and
 * refills both adapters. It runs on create, on category or goods refresh events, and after a
 * listing change that returns code 1000. The category adapter's selectedIndex is the shared state:
 * item clicks set it and swap the goods list, and convert reads it to highlight the selected row.
 */
package com.valtabex.android.babyhome_merchant.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.api.GoodsCategoryEntity
import com.valtabex.android.babyhome_merchant.api.GoodsEntity
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.getEmptyView
import com.valtabex.android.common.loadImage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_store_shop_manage.*
import splitties.resources.color
import splitties.toast.toast

class StoreShopManageActivity : WhiteActionBarActivity() {

  val viewModel by viewModels<StoreViewModel>()

  private val goodsCategoryAdapter by lazy {
    GoodsCategoryAdapter()
  }

  private val goodsAdapter by lazy {
    GoodsAdapter()
  }

  /**
   * Kept beside the adapter data so the category click handler can read the clicked position's
   * goods; getData replaces it on every fetch.
   */
  private var goodsCategoryList: List<GoodsCategoryEntity> = mutableListOf()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_store_shop_manage)
    setActionBarTitle("商品管理")

    initGoodsCategoryRecycler()
    initGoodsRecycler()
    createCategory.setOnClickListener {
      Internals.internalStartActivity(this, CategoryEditActivity::class.java, arrayOf())
    }
    categoryManage.setOnClickListener {
      Internals.internalStartActivity(this, CategoryListActivity::class.java, arrayOf())
    }
    goodsSort.setOnClickListener {
      // With no category there is nothing to sort.
      if (goodsCategoryAdapter.data.isEmpty()) return@setOnClickListener
      // Passes the highlighted category's id under the key "id", so the sort screen works on the
      // current selection only.
      Internals.internalStartActivity(
        this,
        GoodsSortActivity::class.java,
        arrayOf("id" to goodsCategoryAdapter.data[goodsCategoryAdapter.selectedIndex].id)
      )

    }
    addGoods.setOnClickListener {
      // Opens the same screen as the edit button, but with no "id" extra.
      Internals.internalStartActivity(this, NewGoodsActivity::class.java, arrayOf())
    }
    getData()
  }

  override fun onEventMessage(message: EventMessage) {
    when (message.state) {
      EventMessage.EventState.CATEGORY_REFRESH, EventMessage.EventState.GOODS_REFRESH -> {
        getData()
      }
    }
  }

  fun getData() {
    viewModel.getGoodsCategoryList {
      goodsCategoryList = it
      if (goodsCategoryList.isNotEmpty()) {
        emptyLayout.visibility = View.GONE
      } else {
        emptyLayout.visibility = View.VISIBLE
      }
      goodsCategoryAdapter.setList(it)
      // Keeps the selection in range after a refresh: with selection 3 and two categories left, it
      // resets to 0 and redraws so the highlight follows.
      if (goodsCategoryAdapter.selectedIndex >= goodsCategoryAdapter.data.size) {
        goodsCategoryAdapter.selectedIndex = 0
        goodsCategoryAdapter.notifyDataSetChanged()
      }
      // getOrNull gives null for an empty category list instead of throwing, so that case does not
      // crash.
      goodsAdapter.setList(it.getOrNull(goodsCategoryAdapter.selectedIndex)?.list)

    }
  }


  private fun initGoodsCategoryRecycler() {
    goodsCategoryRecycler.layoutManager = LinearLayoutManager(this)
    goodsCategoryRecycler.adapter = goodsCategoryAdapter
    goodsCategoryAdapter.setOnItemClickListener { _, _, position ->
      goodsCategoryAdapter.selectedIndex = position
      // A full redraw is needed because both the previously highlighted row and the new one depend
      // on selectedIndex.
      goodsCategoryAdapter.notifyDataSetChanged()
      goodsAdapter.setList(goodsCategoryList[position].list)

    }

  }

  private fun initGoodsRecycler() {
    goodsRecycler.layoutManager = LinearLayoutManager(this)
    goodsRecycler.adapter = goodsAdapter
    goodsAdapter.setEmptyView(getEmptyView(R.mipmap.ic_empty_goods, "该分类下暂无商品"))
  }

  inner class GoodsCategoryAdapter :
    BaseQuickAdapter<GoodsCategoryEntity, BaseViewHolder>(R.layout.item_goods_category_layout) {
    /**
     * Index into the adapter data, not a category id, so it can point at a different category
     * after the list is reloaded.
     */
    var selectedIndex = 0
    override fun convert(holder: BaseViewHolder, item: GoodsCategoryEntity) {
      holder.getView<TextView>(R.id.text).apply {
        text = "${item.name}(${item.number})"

        // Matches on layoutPosition, so exactly the row at selectedIndex gets the white background
        // and primary text colour.
        if (selectedIndex == holder.layoutPosition) {
          setBackgroundColor(this@StoreShopManageActivity.resources.getColor(R.color.white))
          setTextColor(color(R.color.colorPrimary))

        } else {
          setBackgroundColor(this@StoreShopManageActivity.resources.getColor(R.color.color_f7f8f9))
          setTextColor(color(R.color.color333))

        }
      }

    }
  }

  inner class GoodsAdapter : BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_goods_layout) {
    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {
      loadImage(item.image, holder.getView(R.id.image))
      holder.setText(R.id.name, item.name)
        .setText(R.id.monthSales, "月售${item.monthSales}")
        .setText(R.id.price, "￥${item.price}")
        .setText(R.id.btn, if (item.type == 1) "下架" else "上架")
      holder.getView<ShapeTextView>(R.id.edit).setOnClickListener {
        // Reuses the new-goods screen for editing by passing this item's id.
        Internals.internalStartActivity(
          this@StoreShopManageActivity,
          NewGoodsActivity::class.java,
          arrayOf("id" to item.id)
        )
      }
      // The "down" view shows only for items whose type is not 1, the same condition that labels
      // the button "上架".
      holder.getView<TextView>(R.id.down).visibility = if (item.type == 1) View.GONE else View.VISIBLE
      holder.getView<ShapeTextView>(R.id.btn).setOnClickListener {
        // Type 1 is listed: request 2 to take it down, otherwise 1 to list it
        viewModel.upAndDown(item.id, if (item.type == 1) 2 else 1) {
          toast(it.message)
          // Only code 1000 reloads the lists; any other code just shows the returned message.
          if (it.code == 1000) {
            getData()
          }
        }
      }
    }

  }
}
