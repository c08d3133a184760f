/*
 * Binds a dialog whose hint goes to hint3 and whose cancel and ok buttons take caller-supplied
 * labels; tapping ok runs func and then dismisses the layer.
 */
package com.valtabex.android.common

import android.widget.TextView
import per.goweii.anylayer.Layer

class LeftHintBinder: Layer.DataBinder {
    private val func: () -> Unit


    private val hint: String

    private val cancelBtnText: String

    private val okBtnText: String

    constructor(hint: String, cancelBtnText: String, okBtnText: String, func: () -> Unit) {
        this.func = func
        this.hint = hint
        this.cancelBtnText = cancelBtnText
        this.okBtnText = okBtnText
    }


    override fun bindData(layer: Layer) {
        layer.getView<TextView>(R.id.hint3).text = hint
        // The cancel view receives only its label here; this binder sets no click listener on it.
        layer.getView<TextView>(R.id.cancel).text = cancelBtnText
        layer.getView<TextView>(R.id.ok).text = okBtnText
        layer.getView<TextView>(R.id.ok).setOnClickListener {
            func()
            layer.dismiss()
        }
    }
}
