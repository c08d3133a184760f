/*
 * Runs a withdrawal screen that loads the wallet's withdrawable balance and bound account through
 * WalletViewModel, then submits the amount the user types. getData fills the labels and sets
 * hasBankCard, which both the account row and the submit button read to choose between adding a
 * card, viewing cards or withdrawing. A successful submit posts WALLET_REFRESH and closes the
 * screen, and when this screen receives that event it calls getData again.
 */
package com.valtabex.android.babyhome_merchant.ui.my.wallet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loading
import kotlinx.android.synthetic.main.activity_withdraw_deposit.*
import splitties.toast.toast

class WithdrawDepositActivity : WhiteActionBarActivity() {

    private val viewModel: WalletViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_deposit)
        setActionBarTitle("提现")
        getData()
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The placeholder hint shows only while the field is empty, so it reappears as
                // soon as the user clears the amount.
                if (edit.text.isNotEmpty()) {
                    hint.visibility = View.GONE
                } else {
                    hint.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        bankCardLayout.setOnClickListener {
            // hasBankCard stays false until the first getData callback, so a tap before the wallet
            // data loads opens the add-card screen.
            if (!hasBankCard) {
                Internals.internalStartActivity(this, AddBankCardActivity::class.java, emptyArray())
            } else {
                Internals.internalStartActivity(this, MyBankCardActivity::class.java, emptyArray())
            }
        }
        submit.setOnClickListener {
            if (hasBankCard) {
                // isBlank also rejects whitespace-only input; any other text is passed unchanged
                // to addWithdrawMoney, with no numeric check here.
                if (edit.text.isBlank()) {
                    toast("请填写提现金额")
                    return@setOnClickListener
                }
                loading(true)
                viewModel.addWithdrawMoney(edit.text.toString()) {
                    loading(false)
                    toast(it.message)
                    // Only code 1000 counts as success; for any other code the message is still
                    // toasted and the screen stays open for another try.
                    if (it.code == 1000) {
                        postEvent(EventMessage.EventState.WALLET_REFRESH, "")
                        finish()
                    }
                }
            } else {
                Internals.internalStartActivity(this, AddBankCardActivity::class.java, emptyArray())
            }
        }
    }


    override fun onEventMessage(message: EventMessage) {
        // The when has no else branch, so any other event state is ignored.
        when (message.state) {
            EventMessage.EventState.WALLET_REFRESH -> {
                getData()
            }
        }
    }

    // True when a withdrawal account is bound (aliType == 1); otherwise the user is sent to add a bank card
    var hasBankCard = false

    private fun getData() {
        viewModel.withdrawMoney {
            hasBankCard = it.aliType == 1
            hint.text = "可提现余额¥${it.price}元"
            // The listener is set again on every load, so the fill-all button always uses the most
            // recently loaded price.
            allWithdrawal.setOnClickListener { _ ->
                edit.setText("${it.price}")
            }
            // The bank row and the add-card hint are mutually exclusive, both decided by aliType.
            if (it.aliType == 1) {
                bankLayout.visibility = View.VISIBLE
                addHint.visibility = View.GONE
            } else {
                bankLayout.visibility = View.GONE
                addHint.visibility = View.VISIBLE
            }
            // The card text is set whatever aliType is, even when bankLayout is hidden.
            bankCard.text = "建设银行 (${it.bankCard})"
            hint2.text = "提现手续费${it.fee}%，实际到账¥${it.actualPrice}"
        }
    }
}
