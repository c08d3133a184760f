/*
 * Holds mutable login state shared across the app, with TOKEN read by ApiServiceClient on every
 * request, plus fixed keys for local storage and platform ids.
 */
package com.valtabex.android.common

/**
 * 全局常量与登录状态
 */
object Constant {
    //登录状态，运行时读写
    var IS_LOGIN = false
    var TOKEN = ""
    var LOGIN_TIME = ""

    //本地缓存的key
    const val TOKEN_KEY = "token"
    const val USER_PHONE_KEY = "user_phone"
    const val USER_PASSWORD_KEY = "user_password"
    const val IS_FIRST = "is_first"

    //极光推送设置别名的序号
    const val JG_SEQUENCE = 1

    //第三方平台的appId，此处为占位值，发布前换成申请到的id
    const val WECHAT_APP_ID = "wx0000000000000000"
    const val QQ_APP_ID = "0000000000"
}
