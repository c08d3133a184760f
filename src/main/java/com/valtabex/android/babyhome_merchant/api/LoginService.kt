package com.valtabex.android.babyhome_merchant.api

import com.valtabex.android.common.entity.IdEntity
import com.valtabex.android.common.entity.NameEntity

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

//登录接口
interface LoginService {

    //获取验证码
    @GET("api/login/getVerficationCode")
    suspend fun getVerificationCode(
        @Query("mobile") mobile: String,
        @Query("type") type: Int,
    ): BaseResultEntity<String>

    //验证手机号是否注册
    @POST("api/login/verificationMobile")
    suspend fun verificationMobile(
        @Query("mobile") mobile: String,
        @Query("type") type: Int,
    ): BaseResultEntity<Boolean>

    //验证码登录
    @GET("api/login/authCodeLogin")
    suspend fun authCodeLogin(
        @Query("mobile") mobile: String,
        @Query("authCode") authCode: String,
        @Query("type") type: Int,
    ): BaseResultEntity<LoginEntity>

    //手机号验证码-注册
    @POST("api/login/register")
    suspend fun register(@Body requestBody: RequestBody): BaseResultEntity<LoginEntity>

    //手机号验证码-设置密码
    @FormUrlEncoded
    @POST("api/login/updatePassword")
    suspend fun updatePassword(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("authCode") authCode: String,
        @Field("type") type: Int
    ): BaseResultEntity<Any>

    //学校列表
    @GET("api/config/schoolList")
    suspend fun getSchoolList(
        @Query("searchName") searchName: String,
        @Query("type") type: Int
    ): BaseResultEntity<List<IdEntity>>

    //商家入驻类型
    @GET("api/config/businessList")
    suspend fun getBusinessList(): BaseResultEntity<List<NameEntity>>

    //密码登录
    @FormUrlEncoded
    @POST("api/login/passwordLogin")
    suspend fun passwordLogin(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("type") type: Int,
    ): BaseResultEntity<LoginEntity>

    //微信授权登陆
    @GET("api/login/weChatLogin")
    suspend fun weChatLogin(
        @Query("code") code: String,
        @Query("type") type: Int
    ): BaseResultEntity<LoginEntity>

    //微信绑定手机号
    @POST("api/login/bindingMobile")
    suspend fun bindingMobile(@Body requestBody: RequestBody): BaseResultEntity<LoginEntity>
}
