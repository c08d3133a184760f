package com.valtabex.android.babyhome_merchant.api

//商品返回结果
data class GoodsEntity(
    //创建时间
    var createTime: String,
    //商品id
    var id: Int,
    //商品图片
    var image: String,
    //介绍
    var introduce: String,
    //月销量
    var monthSales: Int,
    //商品名称
    var name: String,
    //商品分类id
    var parentId: Int,
    //商品分类名称
    var parentName: String,
    //售价
    var price: Double,
    var type: Int
)
