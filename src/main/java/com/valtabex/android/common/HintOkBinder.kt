/*
 * Binds a single-button dialog: hint2 shows the given text, and tapping ok runs func and then
 * dismisses the layer.
 */
package com.valtabex.android.common

import android.widget.TextView
import per.goweii.anylayer.Layer

class HintOkBinder: Layer.DataBinder {
    private val func: () -> Unit

    private val hint: String

    constructor(hint: String, func: () -> Unit) {
        this.func = func
        this.hint = hint
    }


    override fun bindData(layer: Layer) {
        layer.getView<TextView>(R.id.hint2).text = hint
        layer.getView<TextView>(R.id.ok).setOnClickListener {
            // func runs before dismiss, while the dialog is still showing.
            func()
            layer.dismiss()
        }
    }
}
