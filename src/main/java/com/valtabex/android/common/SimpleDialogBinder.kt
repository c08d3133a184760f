/*
 * Layer data binder whose empty bindData leaves the layer's views unchanged.
 */
package com.valtabex.android.common

import per.goweii.anylayer.Layer

internal object SimpleDialogBinder : Layer.DataBinder {
    override fun bindData(layer: Layer) {
    }
}
