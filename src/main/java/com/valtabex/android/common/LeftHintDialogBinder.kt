/*
 * Binds a layer's views from constructor values. The hint text and button label are set first,
 * then the button's click is handed to a LeftHintFuncListener built from this layer and binder.
 */
package com.valtabex.android.common

import android.widget.TextView
import per.goweii.anylayer.Layer

/**
 *    desc  : 左对齐对话框 Databinder
 */
class LeftHintDialogBinder(
    val hint: String,
    val okBtnText: String,
    val func: () -> Unit
) : Layer.DataBinder {
    override fun bindData(layer: Layer) {
        layer.getView<TextView>(R.id.hint3).text = this.hint
        layer.getView<TextView>(R.id.ok).text = this.okBtnText
        layer.getView<TextView>(R.id.ok)
            .setOnClickListener(LeftHintFuncListener(layer, this))
    }
}
