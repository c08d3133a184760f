/*
 * Reads each response body into memory, logs it and parses it as JSON, and calls loading(false) on
 * the current activity. It then toasts the message for codes 500, 999 or 9999, or opens
 * PasswordLoginActivity for 8007, and returns the response as received.
 */
package com.valtabex.android.babyhome_merchant.api

import android.os.Handler
import android.os.Looper

import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.Internals
import com.valtabex.android.common.loading
import com.valtabex.android.common.loge

import java.io.IOException
import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import splitties.toast.toast

class AppHttpInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val responseBody = response.body!!
        val source = responseBody.source()
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        val buffer = source.buffer()
        val UTF8 = Charset.forName("UTF-8")

        // 设置读取方式
        val contentType = responseBody.contentType()
        // Uses the charset named in Content-Type, and falls back to UTF-8 when there is no content
        // type or it names none.
        val charset = contentType?.charset(UTF8) ?: UTF8

        // clone只buffer()读取一次 否则报错
        val responseBodyString = buffer.clone().readString(charset)
        loge(responseBodyString)
        // A body that is not a JSON object fails the call with an IOException, as a failed request.
        val jsonObject = try { JSONObject(responseBodyString) } catch (e: JSONException) { throw IOException(e) }

        val activity = ActivityCollector.getCurrentActivity()
        activity.loading(false)
        // opt returns the raw parsed value, so these cases match only when code arrives as a JSON
        // integer. A code sent as the string "500" matches nothing.
        when (jsonObject.opt("code")) {
            500, 999, 9999 -> {
                // Interceptors run off the main thread, so UI work is posted there. The toast goes
                // to whichever activity is current when the post runs.
                Handler(Looper.getMainLooper()).post {
                    ActivityCollector.getCurrentActivity().toast(jsonObject.optString("message"))
                }
            }
            8007 -> {
                Handler(Looper.getMainLooper()).post {
                    Internals.internalStartActivity(ActivityCollector.getCurrentActivity(), PasswordLoginActivity::class.java, emptyArray())
                }

            }
        }
        return response
    }
}
