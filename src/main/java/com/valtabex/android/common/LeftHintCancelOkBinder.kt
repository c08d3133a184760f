/*
 * Binds a dialog that shows the hint in hint3 and applies caller-supplied labels to cancel and ok;
 * tapping ok runs func, then dismisses the layer.
 */
package com.valtabex.android.common

import android.widget.TextView
import per.goweii.anylayer.Layer

class LeftHintCancelOkBinder: Layer.DataBinder {
    private val func: () -> Unit


    private val hint: String

    private val cancelBtnText: String

    private val okBtnText:String

    constructor(hint: String, cancelBtnText: String, okBtnText: String, func: () -> Unit) {
        this.func = func
        this.hint = hint
        this.cancelBtnText = cancelBtnText
        this.okBtnText = okBtnText
    }


    override fun bindData(layer: Layer) {
        layer.getView<TextView>(R.id.hint3).text = hint
        // The labels are set on every bind, so one layout can show different button texts in each
        // dialog.
        layer.getView<TextView>(R.id.cancel).text = cancelBtnText
        layer.getView<TextView>(R.id.ok).text = okBtnText
        layer.getView<TextView>(R.id.ok).setOnClickListener {
            func()
            layer.dismiss()
        }
    }
}
