/*
 * Edits a store notice. The text box is prefilled from the "content" extra and a live character
 * counter is kept beside it. On submit, blank input is rejected locally; otherwise the text goes
 * to StoreViewModel.updateNotice with a fixed second argument of 1. A reply with code 1000 posts
 * GOODS_REFRESH and closes the screen.
 */
package com.valtabex.android.babyhome_merchant.ui.my.info

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.store.StoreViewModel
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import splitties.toast.toast

class EditNoticeActivity : WhiteActionBarActivity() {

    private val viewModel: StoreViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_notice)
        setActionBarTitle("编辑公告")
        // The watcher is registered before the prefill setText, so the counter is also correct for
        // the initial content.
        findViewById<EditText>(R.id.content).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(
                p0: CharSequence?, p1: Int, p2: Int, p3: Int
            ) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // The counter shows the current length over 120, for example 35 characters gives
                // "35/120".
                findViewById<TextView>(R.id.count).text=findViewById<EditText>(R.id.content).text.length.toString()+"/120"
            }

        })
        findViewById<EditText>(R.id.content).setText(intent.getStringExtra("content"))
        findViewById<TextView>(R.id.submit).setOnClickListener {
            val content =findViewById<EditText>(R.id.content)
            // isBlank also rejects whitespace-only input, but text that passes is sent untrimmed.
            if (content.text.isBlank()){

                toast("请填写公告")
                return@setOnClickListener
            }
            // The id falls back to 0 when the extra is absent; any reply code other than 1000 only
            // shows its message.
            viewModel.updateNotice(intent.getIntExtra("id",0),1,content.text.toString()){
            toast(it.message)
            if (it.code==1000){
                postEvent(EventMessage.EventState.GOODS_REFRESH,"")
                finish()
            }
        }
        }
    }
}
