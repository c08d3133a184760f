/*
 * Feedback form that blocks blank input, sends the text through AppViewModel.feedBack, shows the
 * returned message, and closes only when the response code is 1000. A text watcher rewrites the
 * counter after each edit.
 */
package com.valtabex.android.babyhome_merchant.ui.my.setting

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.AppViewModel
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.base.WhiteActionBarActivity
import kotlinx.android.synthetic.main.activity_feed_back.*
import splitties.toast.toast

class FeedBackActivity : WhiteActionBarActivity(){
    val viewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        setActionBarTitle("我要反馈")
        submit.setOnClickListener {
            // isBlank rejects both empty and whitespace-only input, so no request is sent for
            // either.
            if(content.text.isBlank()){
                toast("请填写反馈内容")
                return@setOnClickListener
            }
            viewModel.feedBack(content.text.toString()){
                toast(it.message)
                if(it.code==1000){
                    finish()
                }
            }
        }
        content.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length against a fixed 500, for example "12/500".
                count.text="${content.text.length}/500"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }
}
