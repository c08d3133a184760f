/*
 * Binds a one-button dialog: hint3 shows the text, the ok view takes okBtnText as its label, and
 * tapping it runs func before dismissing the layer.
 */
package com.valtabex.android.common

import android.widget.TextView
import per.goweii.anylayer.Layer

class LeftHintOkBinder: Layer.DataBinder {
    private val func: () -> Unit


    private val hint: String

    private val okBtnText:String

    constructor(hint: String, okBtnText: String, func: () -> Unit) {
        this.func = func
        this.hint = hint
        this.okBtnText = okBtnText
    }


    override fun bindData(layer: Layer) {
        layer.getView<TextView>(R.id.hint3).text = hint
        layer.getView<TextView>(R.id.ok).text = okBtnText
        layer.getView<TextView>(R.id.ok).setOnClickListener {
            func()
            layer.dismiss()
        }
    }
}
