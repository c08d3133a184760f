package com.valtabex.android.babyhome_merchant.api

//商品详情
data class OrderCart(
    //商品id
    var id: Int,
    //商品图片
    var image: String,
    //商品名称
    var name: String,
    //商品数量
    var number: Int,
    //商品售价
    var price: Double
)
