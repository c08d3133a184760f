/*
 * Holds process-wide mutable state in a singleton: fetched config, logged-in user, cancel reasons
 * and whether orders are open.
 */
package com.valtabex.android.babyhome_merchant

import com.valtabex.android.babyhome_merchant.api.ConfigEntity
import com.valtabex.android.babyhome_merchant.api.LoginEntity

object App {
    var config: ConfigEntity? = null
    var loginEntity: LoginEntity? = null//登录后用户信息
    var cancelReasonList:MutableList<String> = mutableListOf<String>()//取消原因列表
    var isOrderOpen: Boolean = true
}
