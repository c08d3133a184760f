/*
 * A Runnable that dismisses the layer it was given when run.
 */
package com.valtabex.android.common

import per.goweii.anylayer.Layer

internal class AutoDismissOnShow(private val layer: Layer) : Runnable {
    override fun run() {
        layer.dismiss()
    }

}
