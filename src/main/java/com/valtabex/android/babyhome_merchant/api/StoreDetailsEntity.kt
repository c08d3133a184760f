/*
 * Holds one shop's detail data: hours, prices, sales, contact and address fields, its goods
 * categories in list, and its opening status as the shared Enum type.
 */
package com.valtabex.android.babyhome_merchant.api

import com.valtabex.android.common.entity.Enum

/**
 * All sixteen properties are mutable and non-null, so every field must be given when an instance
 * is built.
 */
data class StoreDetailsEntity(
    var businessTime:String,
    var categoryName:String,
    var deliverPrice:Double,
    var list:List<GoodsCategoryEntity>,
    var monthSales:Int,
    var notice:String,
    var day:String,
    var openStatus:Enum,
    var shopAddress:String,
    var shopDetailAddress:String,
    var shopId:Int,
    var shopImage:String,
    var shopLogo:String,
    var shopName:String,
    var shopPhone:String,
    var startPrice:Double
)
