/*
 * Shows the HTML from the intent's content extra in a RichTextView, with the title extra as the
 * action-bar title.
 */
package com.valtabex.android.common.richtext

import android.os.Bundle
import com.valtabex.android.common.R
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.widget.RichTextView

class RichTextActivity : BaseActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rich_text)
        // A missing title extra becomes the literal text "null" through toString on the nullable
        // result.
        setActionBarTitle(intent.getStringExtra("title").toString())
        loge("富文本 -> "+intent.getStringExtra("content"))
        findViewById<RichTextView>(R.id.richText).setHtml(intent.getStringExtra("content"))
    }
}
