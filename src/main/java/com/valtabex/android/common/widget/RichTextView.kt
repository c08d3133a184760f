/*
 * A TextView that turns an HTML string into styled text using legacy mode, which separates block
 * elements with blank lines.
 */
package com.valtabex.android.common.widget

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 显示HTML富文本的TextView
 */
class RichTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setHtml(html: String?) {
        // The flags overload of Html.fromHtml needs API 24 or later.
        text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    }
}
