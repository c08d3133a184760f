/*
 * Lets the merchant edit the store phone number: the field is prefilled from the launching intent,
 * and Save checks the input, then sends it through StoreViewModel.updateNotice, closing the page
 * once the reply allows.
 */
package com.valtabex.android.babyhome_merchant.ui.my.info

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.store.StoreViewModel
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.isMobileNO
import kotlinx.android.synthetic.main.activity_set_store_phone.*
import splitties.toast.createToast

/**
 * 设置门店电话页面
 */
class SetStorePhoneActivity : WhiteActionBarActivity(){
    private val viewModel by viewModels<StoreViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_store_phone)
        setActionBarTitle("门店电话")
        setConfirmButtonOnClickListener("保存") {
            // Blank input is rejected before the format check, so an empty field gets its own
            // prompt.
            if (phoneEdit.text.isBlank()) {
                createToast("请添加手机号", Toast.LENGTH_SHORT).show()
                return@setConfirmButtonOnClickListener
            }
            if (!isMobileNO(phoneEdit.text.toString())){
                createToast("请填写正确手机号", Toast.LENGTH_SHORT).show()
                return@setConfirmButtonOnClickListener
            }
            // The store id comes from the "id" extra, or 0 when absent; the reply's message is
            // always shown as a toast.
            viewModel.updateNotice(intent.getIntExtra("id",0),2,phoneEdit.text.toString()
            ){
                createToast(it.message, Toast.LENGTH_SHORT).show()
                // Only code 1000 posts GOODS_REFRESH and closes the page; any other code leaves it
                // open for another try.
                if (it.code == 1000){
                    postEvent(EventMessage.EventState.GOODS_REFRESH, "")
                    finish()
                }
            }
        }
        phoneEdit.setText(intent.getStringExtra("phone"))
    }
}
