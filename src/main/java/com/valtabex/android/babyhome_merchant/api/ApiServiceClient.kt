/*
 * Builds one Retrofit instance lazily and shares it between both service interfaces, so the first
 * access to apiService or loginApiService fixes the client and base URL for the rest of the
 * process. Each request first gets its Authorization header. It then passes through the cookie,
 * app and logging interceptors in the order they are added.
 */
package com.valtabex.android.babyhome_merchant.api

import com.valtabex.android.common.AppApplication
import com.valtabex.android.common.Constant
import com.valtabex.android.common.getDateFormatGson
import com.valtabex.android.common.getHttpLoggingInterceptor
import com.valtabex.android.common.http.ReceivedCookiesInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求客户端：每个请求在Authorization头带上Constant.TOKEN。
 * 服务器地址取系统属性 babyhome.api.url，在第一次使用时读取，未设置时为本机。
 */
object ApiServiceClient {

    private val retrofit by lazy {
        // The header lambda reads Constant.TOKEN on every request, not once at build time, so a
        // later login or logout still changes what is sent.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("Authorization", Constant.TOKEN)
                        .build()
                )
            }
            .addInterceptor(ReceivedCookiesInterceptor(AppApplication.getInstance()))
            .addInterceptor(AppHttpInterceptor())
            .addInterceptor(getHttpLoggingInterceptor())
            .build()
        // The base URL is read only once, inside lazy, so the property must be set before the
        // first service is used; setting it later has no effect.
        Retrofit.Builder()
            .baseUrl(System.getProperty("babyhome.api.url") ?: "http://127.0.0.1:8080/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(getDateFormatGson()))
            .build()
    }

    val apiService: ApiService by lazy { retrofit.create(ApiService::class.java) }

    /**
     * Both services share the same client, interceptors and Gson date handling.
     */
    val loginApiService: LoginService by lazy { retrofit.create(LoginService::class.java) }
}
