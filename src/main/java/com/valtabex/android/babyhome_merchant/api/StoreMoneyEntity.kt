package com.valtabex.android.babyhome_merchant.api

/**
 * All money amounts are Double values; finishNumber is the only field that counts orders.
 */
data class StoreMoneyEntity(
    var balances:Double,//可提现
    var finishNumber:Int,//完成订单数量
    var frozenBalances:Double,//冻结中
    var todayBalances:Double,//今日收益
    var totalBalances:Double//总收益
)
