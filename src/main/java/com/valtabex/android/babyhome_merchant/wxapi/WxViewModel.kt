/*
 * Runs the WeChat login and phone-binding network calls in viewModelScope and hands each result's
 * data to a callback supplied by the caller. Both coroutines launch with requestErrorHandler in
 * their context. If a call throws, the callback is never invoked.
 */
package com.valtabex.android.babyhome_merchant.wxapi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valtabex.android.babyhome_merchant.api.ApiServiceClient
import com.valtabex.android.babyhome_merchant.api.LoginEntity
import com.valtabex.android.common.Constant
import com.valtabex.android.common.toRequestBody

import com.valtabex.android.common.requestErrorHandler
import kotlinx.coroutines.launch

class WxViewModel:ViewModel() {

    /**
     * The code is sent with the fixed value 2. The callback runs in viewModelScope, on the main
     * thread by default, so it can finish or start activities.
     */
    fun weChatLogin(code: String,  time: String, func: ((LoginEntity) -> Unit)){
        viewModelScope.launch(requestErrorHandler) {
            val apiLoginService = ApiServiceClient.loginApiService
            val entity=apiLoginService.weChatLogin(code,2)

            func(entity.data)
        }
    }

    /**
     * 微信绑定手机号
     */
    fun weChatBindPhone(authCode: String, mobile: String,  openId: String,unionId:String,func: ((LoginEntity) -> Unit)){
        // LOGIN_TIME is refreshed before launching, so the map built inside the coroutine sends
        // this new value.
        Constant.LOGIN_TIME = System.currentTimeMillis().toString()
        viewModelScope.launch(requestErrorHandler) {
            val apiLoginService = ApiServiceClient.loginApiService
            val map = mapOf<String, String>(
                "authCode" to authCode,
                "mobile" to  mobile,
                "openId" to  openId,
                "unionId" to  unionId,
                "time" to  Constant.LOGIN_TIME
            )//使用Map封装参数
            val entity = apiLoginService.bindingMobile(toRequestBody(map))

            func(entity.data)
        }

    }

}
