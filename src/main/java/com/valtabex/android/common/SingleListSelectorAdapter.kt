/*
 * Adapter for a single-choice string list. The row whose text equals selectedItem gets the
 * highlight color and a visible icon, and every other row gets the default color and a hidden
 * icon.
 */
package com.valtabex.android.common

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import splitties.resources.color

/**
 *    desc  : 单项选择列表Adapter
 */
internal class SingleListSelectorAdapter(list: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_single_list_selector_layout, list.toMutableList()) {
    var selectedItem: String = ""
    override fun convert(holder: BaseViewHolder, item: String) {
        val tv = holder.getView<TextView>(R.id.text)
        tv.text = item
        if (selectedItem == item) {
            tv.setTextColor(tv.color(R.color.item_selected))
            holder.getView<ImageView>(R.id.icon).visibility = View.VISIBLE
        } else {
            tv.setTextColor(tv.color(R.color.color333))
            // INVISIBLE rather than GONE keeps the icon's space, so the row text stays aligned
            // whether or not the row is selected.
            holder.getView<ImageView>(R.id.icon).visibility = View.INVISIBLE
        }
    }

}
