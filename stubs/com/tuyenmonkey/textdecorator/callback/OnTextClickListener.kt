// Stand-in for TextDecorator's OnTextClickListener: told which decorated text was tapped.
package com.tuyenmonkey.textdecorator.callback

import android.view.View

fun interface OnTextClickListener {
    fun onClick(view: View?, text: String?)
}
