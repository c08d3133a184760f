/*
 * Binds a two-button confirm dialog: hint2 shows the given text, cancel runs cancelFunc and ok
 * runs func, and each tap then dismisses the layer.
 */
package com.valtabex.android.common

import android.widget.TextView
import per.goweii.anylayer.Layer

class HintCancelOkBinder: Layer.DataBinder {
    private val func: () -> Unit


    private val hint: String

    private val cancelFunc: () -> Unit

    constructor(hint: String, cancelFunc: () -> Unit, func: () -> Unit) {
        this.func = func
        this.hint = hint
        this.cancelFunc = cancelFunc
    }


    override fun bindData(layer: Layer) {
        layer.getView<TextView>(R.id.hint2).text = hint
        layer.getView<TextView>(R.id.cancel)
            .setOnClickListener {
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing.
                cancelFunc()
                layer.dismiss()
            }
        layer.getView<TextView>(R.id.ok)
            .setOnClickListener {
                func()
                layer.dismiss()
            }
    }
}
