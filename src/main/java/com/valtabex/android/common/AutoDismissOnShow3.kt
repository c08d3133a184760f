package com.valtabex.android.common

import per.goweii.anylayer.Layer

/**
 * Holds only the layer and dismisses it each time it runs.
 */
internal class AutoDismissOnShow3(private val layer: Layer) : Runnable {
    override fun run() {
        layer.dismiss()
    }
}
