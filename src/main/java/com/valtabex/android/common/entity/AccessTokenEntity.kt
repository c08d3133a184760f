package com.valtabex.android.common.entity

/**
 * 文件描述：登录返回的令牌实体
 */
data class AccessTokenEntity(
    var access_token:String,
    var expires_in:Int,
    var refresh_token:String,
    var openid:String,
    var scope:String,
    var unionid:String
)
