/*
 * Gives the photo picker one shared engine that loads each Uri into its ImageView with Glide.
 */
package com.valtabex.android.common.engine

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * 相册选择器的图片加载引擎，通过Glide加载
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        /**
         * The private constructor plus this lazy holder mean only one instance is ever created, on
         * the first getInstance call.
         */
        private val engine by lazy { GlideEngine() }

        @JvmStatic
        fun getInstance(): GlideEngine = engine
    }

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }
}
