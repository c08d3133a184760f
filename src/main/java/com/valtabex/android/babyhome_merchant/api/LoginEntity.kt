/*
 * Login result that LoginService's login, register and binding calls return inside
 * BaseResultEntity.
 */
package com.valtabex.android.babyhome_merchant.api

data class LoginEntity(
    var openId: String,
    var status: Int,
    var token: String,
    var unionId: String,
    var user: User,
    var weChatToken: String
)
