package com.valtabex.android.common

import android.view.View
import android.widget.TextView
import per.goweii.anylayer.Layer

class HintOkBinder: Layer.DataBinder {
    private val func: () -> Unit

    private val hint: String

    constructor(hint: String, func: () -> Unit) {
        this.func = func
        this.hint = hint
    }


    /**
     * hint2 must be a TextView or the cast throws; OK runs func and then dismisses.
     */
    override fun bindData(layer: Layer) {
        val workButton: View = layer.getView(R.id.hint2)
        (workButton as TextView).text = hint
        layer.getView<TextView>(R.id.ok).setOnClickListener {
            func()
            layer.dismiss()
        }
    }
}
