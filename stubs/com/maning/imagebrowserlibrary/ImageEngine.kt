// Stand-in for MNImageBrowser's ImageEngine: loads one page's image; hides progressView when done.
package com.maning.imagebrowserlibrary

import android.content.Context
import android.view.View
import android.widget.ImageView

interface ImageEngine {
    fun loadImage(context: Context, url: String, imageView: ImageView, progressView: View)
}
