/*
 * Walks a merchant's wallet: the balance, adding a bank card, withdrawing and the list of records,
 * as well as the refusals of the withdraw screen and the card form. MineScreens supplies
 * approvedMerchant and finishedOrder, and every amount asserted here rests on one finished order
 * putting 25.0 into the balance. Each test uses its own phone number, so cards and balances never
 * carry over from one test to the next.
 */
package com.valtabex.android.babyhome_merchant

import android.view.View
import com.valtabex.android.babyhome_merchant.ui.my.wallet.AddBankCardActivity
import com.valtabex.android.babyhome_merchant.ui.my.wallet.MyWalletActivity
import com.valtabex.android.babyhome_merchant.ui.my.wallet.WithdrawDepositActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WalletTest : MineScreens() {
    @Test
    fun walletShowsBalanceAddsCardWithdrawsAndListsRecords() {
        val me = approvedMerchant("13910040011")
        finishedOrder("13910040011")
        val wallet = launch(MyWalletActivity::class.java)
        // The balance text only appears once the wallet data has loaded.
        waitUntil { wallet.text(R.id.balances) == "可用余额: ￥25.0" }
        assertEquals("25.0" to "冻结金额: ￥0.0", wallet.text(R.id.totalBalances) to wallet.text(R.id.frozenBalances))

        wallet.click(R.id.myBankCard)
        val cards = next(wallet)
        waitUntil { texts(cards).contains("添加银行卡") }
        cards.click(R.id.add)
        val add = next(cards)
        add.type(R.id.account, "李四")
        add.type(R.id.bankCard, "6217000010001234567")
        add.click(R.id.submit)
        // The card list shows only the last four digits, 4567, and its button changes once a card
        // exists.
        waitUntil { add.isFinishing && texts(cards).containsAll(listOf("**** **** **** 4567", "修改银行卡")) }
        assertEquals("李四" to "6217000010001234567", me.bankAccount to me.bankCard)

        wallet.click(R.id.withdrawDeposit)
        val withdraw = next(wallet)
        waitUntil { withdraw.findViewById<View>(R.id.bankLayout).visibility == View.VISIBLE }
        assertEquals("建设银行 (4567)", withdraw.text(R.id.bankCard))
        // A 0.6% fee on 25.0 is 0.15, which leaves 24.85.
        assertEquals("提现手续费0.6%，实际到账¥24.85", withdraw.text(R.id.hint2))
        // Fills in the whole available balance of 25.0.
        withdraw.click(R.id.allWithdrawal)
        withdraw.click(R.id.submit)
        waitUntil { withdraw.isFinishing && wallet.text(R.id.balances) == "可用余额: ￥0.0" }
        assertEquals(listOf(25.0), me.withdrawals.map { it.price })

        wallet.click(R.id.walletRecord)
        val record = next(wallet)
        // The records list both the +25.0 from the order and the -25.0 withdrawal.
        waitUntil { texts(record).containsAll(listOf("提现到银行卡", "-￥25.0", "+￥25.0")) }
    }

    @Test
    fun withdrawNeedsCardAndAnAmountWithinTheBalance() {
        val me = approvedMerchant("13910040012")
        finishedOrder("13910040012")
        val withdraw = launch(WithdrawDepositActivity::class.java)
        waitUntil { withdraw.text(R.id.hint) == "可提现余额¥25.0元" }
        assertEquals(View.VISIBLE, withdraw.findViewById<View>(R.id.addHint).visibility)
        // With no card on file, submit opens the card form instead of withdrawing.
        withdraw.click(R.id.submit)
        val add = next(withdraw)
        assertTrue(add is AddBankCardActivity)
        add.type(R.id.account, "李四")
        add.type(R.id.bankCard, "6217000010001234567")
        add.click(R.id.submit)
        waitUntil { withdraw.findViewById<View>(R.id.bankLayout).visibility == View.VISIBLE }

        withdraw.click(R.id.submit)
        // An empty amount is refused at once, without a wait.
        assertEquals("请填写提现金额", lastToast())
        // This is one cent more than the 25.0 balance.
        withdraw.type(R.id.edit, "25.01")
        withdraw.click(R.id.submit)
        waitUntil { lastToast() == "提现金额不能大于可提现余额" }
        assertFalse(withdraw.isFinishing)
        assertTrue(me.withdrawals.isEmpty())
    }

    @Test
    fun bankCardFormRefusesMissingNameOrNumberAndBadNumbers() {
        val me = approvedMerchant("13910040013")
        val add = launch(AddBankCardActivity::class.java)
        add.click(R.id.submit)
        assertEquals("请填写账户名", lastToast())
        add.type(R.id.account, "李四")
        add.click(R.id.submit)
        assertEquals("请输入建行银行卡号", lastToast())
        // A short number with a space gets past the local checks and is refused only later, so no
        // card is saved.
        add.type(R.id.bankCard, "6217 0000")
        add.click(R.id.submit)
        waitUntil { lastToast() == "请输入正确的银行卡号" }
        assertFalse(add.isFinishing)
        assertEquals(null, me.bankCard)
    }
}
