package com.valtabex.android.babyhome_merchant.api

/**
 *@Description:商品分类实体类
 */
data class GoodsCategoryEntity(
    var createTime: String,
    var id: Int,
    var list: List<GoodsEntity>,
    var name: String,
    var number: Int
)
