/*
 * Renders timeline entries as rows, each with a title and a time, joined by connector views above
 * and below every row.
 */
package com.valtabex.android.babyhome_merchant

import android.view.View
import com.valtabex.android.common.entity.NameEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TimeLineAdapter(list: MutableList<NameEntity>) :
    BaseQuickAdapter<NameEntity, BaseViewHolder>(
        R.layout.item_order_time_line_layout,
        list
    ) {

    override fun convert(holder: BaseViewHolder, item: NameEntity) {
        holder.setText(R.id.title, item.name).setText(R.id.time, item.time)
        // Both connectors are set explicitly in every branch, because a recycled holder keeps the
        // visibility left over from the row it showed before.
        val topLine = holder.getView<View>(R.id.topLine)
        val bottomLine = holder.getView<View>(R.id.bottomLine)
        // The first row hides its top connector and the last row hides its bottom one; a
        // one-item list hides both.
        if (holder.layoutPosition == 0) {
            topLine.visibility = View.GONE
            bottomLine.visibility = if (data.size > 1) View.VISIBLE else View.GONE
        } else {
            // Every row after the first shows its top connector. With three entries, row 0 shows
            // only the bottom line, row 1 shows both, and row 2 shows only the top one.
            topLine.visibility = View.VISIBLE
            if (holder.layoutPosition == data.size - 1) {
                bottomLine.visibility = View.GONE
            } else {
                bottomLine.visibility = View.VISIBLE
            }
        }
    }


}
