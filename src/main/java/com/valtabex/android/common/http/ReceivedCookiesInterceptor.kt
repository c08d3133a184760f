/*
 * Copies the Authorization header from each OkHttp response into Constant.TOKEN and persists it
 * through SPUtils under Constant.TOKEN_KEY. It does this only when the header is present and not
 * blank, and returns the response unchanged.
 */
package com.valtabex.android.common.http

import android.content.Context
import com.valtabex.android.common.Constant
import com.valtabex.android.common.loge
import com.valtabex.android.common.utils.SPUtils
import okhttp3.Interceptor
import okhttp3.Response

class ReceivedCookiesInterceptor(val context: Context) :Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        if (!originalResponse.headers("Authorization").isEmpty()) {
            val cookieList = originalResponse.headers("Authorization")
            var list = ArrayList<String>()
            for (c in cookieList) {
                list.add(c)
            }
            // Only the first header value is kept. Any further values are ignored.
            if (list[0].isNotBlank()) {
                Constant.TOKEN =  list[0]
                loge("ReceivedCookiesInterceptor: "+list[0])
                SPUtils.put(context, Constant.TOKEN_KEY,  list[0])
            }
        }
        return originalResponse
    }
}
