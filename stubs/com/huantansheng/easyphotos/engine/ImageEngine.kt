// Stand-in for EasyPhotos' ImageEngine: how the album stand-in loads each photo's thumbnail.
package com.huantansheng.easyphotos.engine

import android.content.Context
import android.net.Uri
import android.widget.ImageView

interface ImageEngine {
    fun loadPhoto(context: Context, uri: Uri, imageView: ImageView)
}
