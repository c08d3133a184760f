/*
 * Holds one withdrawal's price, fee, actual amount, card and type values.
 */
package com.valtabex.android.babyhome_merchant.api

data class WithdrawMoneyEntity (    var actualPrice: Double,

        var aliType: Int,

        var bankCard: String,
        var fee: Double,
        var price: Double
)
