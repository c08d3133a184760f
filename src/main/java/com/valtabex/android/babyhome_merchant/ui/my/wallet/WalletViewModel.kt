/*
 * Gives the merchant wallet screens their network calls: loading bill pages, withdrawal info and
 * the bank card, and submitting a card or a withdrawal. Each method starts a coroutine in
 * viewModelScope, calls the shared ApiServiceClient.apiService, and passes the response to the
 * caller's callback. If a request throws, the callback never runs. The calls share no state and
 * can be made in any order.
 */
package com.valtabex.android.babyhome_merchant.ui.my.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.babyhome_merchant.api.ApiServiceClient
import com.valtabex.android.babyhome_merchant.api.BankCardEntity
import com.valtabex.android.babyhome_merchant.api.BaseResultEntity
import com.valtabex.android.babyhome_merchant.api.BillEntity
import com.valtabex.android.babyhome_merchant.api.PageEntity
import com.valtabex.android.babyhome_merchant.api.WithdrawMoneyEntity
import com.valtabex.android.common.toRequestBody
import com.valtabex.android.common.requestErrorHandler
import kotlinx.coroutines.launch

class WalletViewModel : ViewModel() {
    fun getBillDetail(pageNo: Int, func: (PageEntity<BillEntity>) -> Unit) {
        // viewModelScope runs callbacks on the main thread and cancels pending requests when the
        // ViewModel is cleared.
        viewModelScope.launch(requestErrorHandler) {
            // Only pageNo varies; the second argument is always 1.
            val result = ApiServiceClient.apiService.getBillDetail(pageNo, 1)
            // Only the data part is passed on.
            func(result.data)
        }
    }

    fun withdrawMoney(func: (WithdrawMoneyEntity) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            val result = ApiServiceClient.apiService.withdrawMoney()
            func(result.data)
        }
    }

    fun addBankCard(
        account: String,
        bankCard: String,
        func: (BaseResultEntity<Any>) -> Unit
    ) {
        viewModelScope.launch(requestErrorHandler) {
            val result = ApiServiceClient.apiService.addBankCard(account, bankCard)
            func(result)
        }
    }

    fun addWithdrawMoney(
        price: String,
        func: (BaseResultEntity<Any>) -> Unit
    ) {
        viewModelScope.launch(requestErrorHandler) {
            // The body is built from a map where type is always the number 1 and price stays a
            // string.
            val result = ApiServiceClient.apiService.addWithdrawMoney(
                toRequestBody(mapOf(
                    "price" to price,
                    "type" to 1
                ))
            )
            // The whole response reaches the callback, not just its data.
            func(result)
        }
    }

    fun getBankCard(func: (BaseResultEntity<BankCardEntity>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            val result = ApiServiceClient.apiService.getBankCard()
            func(result)
        }
    }
}
