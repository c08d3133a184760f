/*
 * Lets the user enter an account name and bank card number, prefilled from the "account" and
 * "bankCard" intent extras, and submits both through WalletViewModel.addBankCard once neither is
 * blank. The response message is always shown as a toast; only a code of 1000 also posts
 * WALLET_REFRESH and closes the screen.
 */
package com.valtabex.android.babyhome_merchant.ui.my.wallet

import android.os.Bundle
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import kotlinx.android.synthetic.main.activity_add_bank_card.*
import splitties.toast.toast

class AddBankCardActivity :WhiteActionBarActivity(){


    private val viewModel: WalletViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_bank_card)
        setActionBarTitle("添加银行卡")
        // Without extras, as on the add path from MyBankCardActivity, both fields start empty.
        account.setText(intent.getStringExtra("account"))
        bankCard.setText(intent.getStringExtra("bankCard"))
        submit.setOnClickListener {
            if(account.text.isBlank()){
                toast("请填写账户名")
                return@setOnClickListener
            }
            if(bankCard.text.isBlank()){
                toast("请输入建行银行卡号")
                return@setOnClickListener
            }
            viewModel.addBankCard(account.text.toString(),bankCard.text.toString()){
                toast(it.message)
                // Any other code leaves the screen open with the input kept, so the user can
                // correct it and submit again.
                if(it.code== 1000){
                    //我的银行卡页面收到此事件后刷新
                    postEvent(EventMessage.EventState.WALLET_REFRESH,"")
                    finish()
                }
            }
        }

    }
}
