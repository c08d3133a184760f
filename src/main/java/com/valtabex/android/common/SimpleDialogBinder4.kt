package com.valtabex.android.common

import per.goweii.anylayer.Layer

/**
 * Binds nothing, so the layer shows its layout exactly as inflated.
 */
object SimpleDialogBinder4 : Layer.DataBinder {
    override fun bindData(layer: Layer) {
    }
}
