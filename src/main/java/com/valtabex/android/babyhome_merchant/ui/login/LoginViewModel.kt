/*
 * Wraps each login and registration request of loginApiService in a coroutine on viewModelScope
 * and hands the result to a callback supplied by the caller, instead of exposing observable state.
 * Every method launches with requestErrorHandler as its coroutine context, so a request that
 * throws never reaches its callback. getSchoolList, getVerificationCode, verificationMobile and
 * getBusinessList pass only the response's data field to the callback. register, both logins and
 * updatePassword pass the whole BaseResultEntity so the caller can read more than the payload. The
 * methods share no state, and their coroutines are cancelled when the ViewModel is cleared, so a
 * pending callback may never run.
 */
package com.valtabex.android.babyhome_merchant.ui.login

import androidx.lifecycle.viewModelScope
import com.valtabex.android.babyhome_merchant.AppViewModel
import com.valtabex.android.babyhome_merchant.api.ApiServiceClient
import com.valtabex.android.babyhome_merchant.api.BaseResultEntity
import com.valtabex.android.babyhome_merchant.api.LoginEntity
import com.valtabex.android.common.entity.IdEntity
import com.valtabex.android.common.entity.NameEntity
import com.valtabex.android.common.toRequestBody
import com.valtabex.android.common.requestErrorHandler
import kotlinx.coroutines.launch

class LoginViewModel : AppViewModel() {
    /**获取学校列表 */
    fun getSchoolList(searchName: String, func: (List<IdEntity>) -> Unit) {
        // The constant 1 goes to the service as the second argument after the search text, and
        // only the data list reaches func.
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.loginApiService.getSchoolList(searchName, 1).data)
        }
    }

    //获取验证码
    fun getVerificationCode(mobile: String, type: Int, func: (String) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.loginApiService.getVerificationCode(mobile, type).data)
        }
    }
    //验证手机号是否存在
    fun verificationMobile(mobile:String,func: (Boolean) -> Unit){
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.loginApiService.verificationMobile(mobile,2).data)
        }
    }
    // 注册
    fun register(
        mobile: String,
        authCode: String,
        password: String,
        schoolId: Int,
        openId: String?,
        unionId: String?,
        func: (BaseResultEntity<LoginEntity>) -> Unit
    ) {
        // toRequestBody turns the map into one request body. openId and unionId go in as given,
        // even when null, and type is fixed at 3.
        viewModelScope.launch(requestErrorHandler) {
            func(
                ApiServiceClient.loginApiService.register(
                    toRequestBody(mapOf(
                        "mobile" to mobile,
                        "authCode" to authCode,
                        "password" to password,
                        "schoolId" to schoolId,
                        "openId" to openId,
                        "unionId" to unionId,
                        "type" to 3
                    ))
                )
            )
        }
    }

    //获取经营范围
    fun getBusinessList(func: (List<NameEntity>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.loginApiService.getBusinessList().data)
        }
    }

    //验证码登录
    fun authCodeLogin(mobile: String, authCode: String, func: (BaseResultEntity<LoginEntity>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            // The full BaseResultEntity goes to func, so the caller decides how to handle a failed
            // login.
            func(ApiServiceClient.loginApiService.authCodeLogin(mobile, authCode, 2))
        }
    }

    //密码登录
    fun passwordLogin(mobile: String, password: String, func: (BaseResultEntity<LoginEntity>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.loginApiService.passwordLogin(mobile, password, 2))
        }
    }

    //修改密码
    fun updatePassword(
        mobile: String,
        authCode: String,
        password: String,
        func: (BaseResultEntity<Any>) -> Unit
    ) {
        viewModelScope.launch(requestErrorHandler) {
            func(
                ApiServiceClient.loginApiService.updatePassword(
                    mobile,
                    password,
                    authCode,2
                )
            )
        }
    }
}
