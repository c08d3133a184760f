/*
 * Loads an image URL into the browser's ImageView with Glide and ties a progress view to the
 * request. The view is shown before loading starts and hidden when Glide reports either failure or
 * success.
 */
package com.valtabex.android.common.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.maning.imagebrowserlibrary.ImageEngine

/**
 * 图片浏览器的加载引擎，通过Glide加载，加载结束后隐藏进度view
 */
class GlideImageEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView, progressView: View) {
        // Shown first, so the spinner is visible even if the load fails at once.
        progressView.visibility = View.VISIBLE
        Glide.with(context).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
            ): Boolean {
                progressView.visibility = View.GONE
                // Returning false tells Glide the event was not handled here, so its normal
                // handling still runs and the error placeholder or loaded image is set on the
                // target.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?, model: Any?, target: Target<Drawable>?,
                dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                progressView.visibility = View.GONE
                // Same as the failure path: the progress view hides and Glide still places the
                // image.
                return false
            }
        }).into(imageView)
    }
}
