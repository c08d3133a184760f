/*
 * Shows the merchant's wallet screen. On creation it wires the withdraw, wallet record and bank
 * card entries to open their own screens, and wires the hint icon to a centred dialog. It then
 * loads the balances through StoreViewModel.getHorsemanInfo and writes them into three text views.
 * The same load runs again whenever a WALLET_REFRESH event arrives, so posting that event
 * re-fetches the displayed figures.
 */
package com.valtabex.android.babyhome_merchant.ui.my.wallet

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout

import com.valtabex.android.babyhome_merchant.App
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.store.StoreViewModel
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage

import per.goweii.anylayer.AnyLayer

//我的钱包
class MyWalletActivity : WhiteActionBarActivity() {

    val viewModel:StoreViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)
        setActionBarTitle("我的钱包")
        findViewById<ConstraintLayout>(R.id.withdrawDeposit).setOnClickListener {
            Internals.internalStartActivity(this, WithdrawDepositActivity::class.java, emptyArray())
        }
        findViewById<ImageView>(R.id.walletHint).setOnClickListener {
            AnyLayer.dialog(this)
                .contentView(com.valtabex.android.common.R.layout.dialog_simple_hint_layout)
                .backgroundColorRes(com.valtabex.android.common.R.color.dialog_bg)
                .gravity(Gravity.CENTER)
                .bindData {
                    // The dialog text is the frozenRule from the app config. If App.config is
                    // null, the safe call gives null and toString() turns it into the literal text
                    // "null" instead of throwing.
                    it.getView<TextView>(com.valtabex.android.common.R.id.hint).text = App.config?.frozenRule.toString()
                }
                .onClickToDismiss(com.valtabex.android.common.R.id.close)
                .show()
        }
        findViewById<RelativeLayout>(R.id.walletRecord).setOnClickListener {
            Internals.internalStartActivity(this, WalletRecordActivity::class.java, emptyArray())
        }
        findViewById<RelativeLayout>(R.id.myBankCard).setOnClickListener {
            Internals.internalStartActivity(this, MyBankCardActivity::class.java, emptyArray())
        }
        // This is the first balance load. Later loads happen only through WALLET_REFRESH events in
        // onEventMessage.
        getData()
    }

    override fun onEventMessage(message: EventMessage) {
        // Event states other than WALLET_REFRESH fall into the empty else branch and are ignored.
        when (message.state) {
            EventMessage.EventState.WALLET_REFRESH -> {
                getData()
            }
            else -> {
            }
        }
    }

    private fun getData() {
        // The callback receives the fetched info. Available and frozen amounts get a label and a ￥
        // prefix, while totalBalances is shown as the bare number.
        viewModel.getHorsemanInfo {
            findViewById<TextView>(R.id.balances).apply {
                text = "可用余额: ￥${it.balances}"
            }
            findViewById<TextView>(R.id.totalBalances).apply {
                text = it.totalBalances.toString()
            }
            findViewById<TextView>(R.id.frozenBalances).apply {
                text = "冻结金额: ￥${it.frozenBalances}"
            }
        }
    }
}
