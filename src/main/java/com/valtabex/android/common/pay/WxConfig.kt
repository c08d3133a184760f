package com.valtabex.android.common.pay

/**
 * 微信支付参数，由服务端下单后返回
 */
data class WxConfig(
    var appId: String = "",
    var partnerId: String = "",
    var prepayId: String = "",
    var nonceStr: String = "",
    var timeStamp: String = "",
    var packageStr: String = "",
    var sign: String = ""
)
