/*
 * A click listener that calls the owner's func and then dismisses the given layer, in that order.
 */
package com.valtabex.android.common

import android.view.View
import per.goweii.anylayer.Layer

class LeftHintFuncListener(private val layer: Layer, val owner: LeftHintDialogBinder): View.OnClickListener {
    override fun onClick(view: View) {
        owner.func()
        layer.dismiss()
    }
}
