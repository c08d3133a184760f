package com.valtabex.android.babyhome_merchant.api

/**
 *@Description:账单实体类
 */
data class BillEntity(
    var createTime: String,
    var id: Int,
    var name: String,
    var price: Double,
    var status: com.valtabex.android.common.entity.Enum,
    var type: Int
)
