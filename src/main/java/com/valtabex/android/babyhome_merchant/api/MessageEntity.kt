package com.valtabex.android.babyhome_merchant.api

/**
 *消息
 */
data class MessageEntity(
    var content: String,
    var createTime: String,
    var id: Int,
    var orderId: Int,
    var type: Int,
    var isClick: Int
)
