/*
 * Recycler adapter for a list of strings that highlights the rows whose text is in selectedList
 * with a highlight text color and a different solid shape background. Rows are styled only when
 * convert runs on bind, so changes to selectedList appear once the rows are rebound, for example
 * after a notify call.
 */
package com.valtabex.android.common

import com.allen.library.shape.ShapeTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import splitties.resources.color

/**
 *    desc  : 多选Adapter
 */
internal class MultipleChoiceAdapter(list: List<String>) :BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_multiple_choice_layout,list.toMutableList()){
    var selectedList: MutableList<String> = ArrayList()
    override fun convert(holder: BaseViewHolder, item: String) {
        val text = holder.getView<ShapeTextView>(R.id.text)
        text.text = item
        if (selectedList.contains(item)) {
            text.setTextColor(text.color(R.color.item_selected))
            text.shapeBuilder
                ?.setShapeSolidColor(holder.itemView.resources.getColor(R.color.colorf1f6))
                ?.into(text)
        } else {
            text.setTextColor(text.color(R.color.color333))
            text.shapeBuilder
                ?.setShapeSolidColor(holder.itemView.resources.getColor(R.color.colorf9))
                ?.into(text)
        }
    }

}
