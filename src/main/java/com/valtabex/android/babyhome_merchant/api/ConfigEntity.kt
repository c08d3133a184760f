package com.valtabex.android.babyhome_merchant.api

/**
 *@Description:配置的实体类
 */
data class ConfigEntity(
    var createTime: String,
    var frozenRule: String,
    var httpUrl: String,
    var id: Int,
    var phone: String,
    var privacyUrl: String,
    var privacyShopUrl: String,
    var useShopUrl: String,
    var useUrl: String
)
