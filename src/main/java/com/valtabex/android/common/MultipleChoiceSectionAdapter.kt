/*
 * Sectioned recycler adapter over SimpleSectionEntity items. Header rows show only the entity
 * name. Normal rows also switch their text color and solid shape background depending on whether
 * selectedList contains the entity.
 */
package com.valtabex.android.common

import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.entity.SimpleSectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import splitties.resources.color

/**
 *    desc  : 多选Adapter
 */
internal class MultipleChoiceSectionAdapter(list: List<SimpleSectionEntity>) :BaseSectionQuickAdapter<SimpleSectionEntity,BaseViewHolder>(R.layout.item_multiple_choice_section_layout,R.layout.item_multiple_choice_layout,list.toMutableList()){
    /**
     * Membership is checked with the list's contains, so it relies on SimpleSectionEntity
     * equality. Edits show only after the affected rows are rebound.
     */
    var selectedList: MutableList<SimpleSectionEntity> = ArrayList()
    /**
     * Header rows use the section layout and get no selection styling.
     */
    override fun convertHeader(helper: BaseViewHolder, item: SimpleSectionEntity) {
        helper.setText(R.id.text,item.name)
    }

    override fun convert(holder: BaseViewHolder, item: SimpleSectionEntity) {
        val text = holder.getView<ShapeTextView>(R.id.text)
        text.text = item.name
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
