/*
 * Binds a list of image strings into thumbnails through loadImage. Tapping any thumbnail opens a
 * full-screen image browser over the adapter's whole list, starting at the tapped row.
 */
package com.valtabex.android.babyhome_merchant

import android.widget.ImageView
import com.valtabex.android.common.imageloader.GlideImageEngine
import com.valtabex.android.common.loadImage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.maning.imagebrowserlibrary.MNImageBrowser

class ImageAdapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_image_layout, list
) {
    override fun convert(holder: BaseViewHolder, item: String) {
        loadImage(item, holder.getView<ImageView>(R.id.image))
        // The listener reads holder.layoutPosition when the click happens, not at bind time, so
        // the browser opens on the row's current position.
        holder.itemView.setOnClickListener {
            MNImageBrowser.with(holder.itemView.context).setCurrentPosition(holder.layoutPosition)
                .setImageEngine(GlideImageEngine()).setImageList(data as ArrayList<String>)
                .setFullScreenMode(true).show(holder.getView(R.id.image))
        }
    }


}
