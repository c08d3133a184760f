// Stand-in for TextDecorator: colours and makes clickable every occurrence of the given texts in a TextView.
package com.tuyenmonkey.textdecorator

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tuyenmonkey.textdecorator.callback.OnTextClickListener

class TextDecorator private constructor(private val textView: TextView, private val content: String) {
    private val spannable = SpannableString(content)

    fun setTextColor(colorRes: Int, vararg texts: String): TextDecorator = apply {
        val color = ContextCompat.getColor(textView.context, colorRes)
        span(texts) { ForegroundColorSpan(color) }
    }

    fun makeTextClickable(listener: OnTextClickListener, underlineText: Boolean, vararg texts: String): TextDecorator = apply {
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
        span(texts) { text ->
            object : ClickableSpan() {
                override fun onClick(widget: View) = listener.onClick(widget, text)

                // Keeps the colour set by setTextColor.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = underlineText
                }
            }
        }
    }

    fun build() {
        textView.text = spannable
    }

    private fun span(texts: Array<out String>, make: (String) -> Any) {
        for (text in texts) {
            var start = content.indexOf(text)
            while (start >= 0) {
                spannable.setSpan(make(text), start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = content.indexOf(text, start + text.length)
            }
        }
    }

    companion object {
        @JvmStatic
        fun decorate(textView: TextView, content: String) = TextDecorator(textView, content)
    }
}
