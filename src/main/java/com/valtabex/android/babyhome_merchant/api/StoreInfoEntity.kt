/*
 * Holds a shop's summary figures: goods and order counts, prices, identifiers and opening status.
 */
package com.valtabex.android.babyhome_merchant.api

import com.valtabex.android.common.entity.Enum

/**
 * Generated equality and copy cover all ten mutable, non-null properties.
 */
data class StoreInfoEntity(
    var goodsNumber:Int,
    var openStatus: Enum,
    var orderNumber:Int,
    var price:Double,
    var shopId:Int,
    var shopLogo:String,
    var shopName:String,
    var sn:String,
    var key:String,//密钥
    var startPrice:Double
)
