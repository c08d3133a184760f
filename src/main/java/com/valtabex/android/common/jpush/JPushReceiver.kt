/*
 * Logs every JPush broadcast's extras through printBundle, then branches on the intent action. A
 * received notification whose EXTRA JSON has messageType 1 posts ORDER_NEW, and an opened
 * notification posts NOTIFICATION_OPENED through postEvent. The other actions only log or parse.
 * Any exception in onReceive, such as a null bundle or unparseable EXTRA, is caught and dropped,
 * so the broadcast ends silently.
 */
package com.valtabex.android.common.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.helper.Logger
import com.valtabex.android.common.Constant
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loge
import com.valtabex.android.common.postEvent
import org.json.JSONException
import org.json.JSONObject

class JPushReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = JPushReceiver::class.java.simpleName
        // 打印所有的 intent extra 数据
        private fun printBundle(bundle: Bundle): String {
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                if (key == "cn.jpush.android.NOTIFICATION_ID") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                } else if (key == "cn.jpush.android.EXTRA") {
                    // An empty or missing EXTRA adds nothing, and the loop moves on to the next
                    // key.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Logger.i(TAG, "This message has no Extra data")
                        continue
                    }
                    try {
                        // For example, EXTRA {"a":1} yields "key:cn.jpush.android.EXTRA, value: [a
                        // - 1]". Invalid JSON only logs an error.
                        val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                        val keys = json.keys()
                        while (keys.hasNext()) {
                            val extraKey = keys.next()
                            sb.append("\nkey:" + key + ", value: [" +
                                    extraKey + " - " + json.optString(extraKey) + "]")
                        }
                    } catch (e: JSONException) {
                        Logger.e(TAG, "Get message extra JSON error!")
                    }

                } else {
                    sb.append("\nkey:" + key + ", value:" + bundle.get(key))
                }
            }
            return sb.toString()
        }
    }
    override fun onReceive(context: Context, intent: Intent) {
        // The catch below swallows everything, including the NullPointerException from bundle!!
        // when the intent has no extras.
        try {
            val bundle = intent.extras
            Log.e(TAG, "[MyReceiver] onReceive - " + intent.action + ", extras: " + printBundle(bundle!!))

            if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
                val regId = bundle.getString("cn.jpush.android.REGISTRATION_ID")
                Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId!!)
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
                val message = bundle.getString("cn.jpush.android.MESSAGE")
                val extraJson = bundle.getString("cn.jpush.android.EXTRA")
                Log.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + extraJson)
                // Malformed EXTRA JSON throws here and ends handling through the outer catch. The
                // code and time fields fall back to optInt and optString defaults when absent.
                val jObject = JSONObject(extraJson)
                val userId = jObject.optInt("code")
                val time = jObject.optString("time")
                val loginTimeChanged = Constant.LOGIN_TIME != time
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
                Log.e(TAG, "[MyReceiver] 接收到推送下来的通知")
                val notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID")
                val extraJson = bundle.getString("cn.jpush.android.EXTRA")
                // messageType defaults to 0 when absent, so only an explicit 1 posts ORDER_NEW.
                // Every other value posts nothing.
                val extra = JSONObject(extraJson)
                loge("极光推送: -------> $extraJson")
                    val messageType = extra.optInt("messageType")
                    val userType = extra.optInt("userType")
                    when (messageType) {
                        1 -> postEvent(EventMessage.EventState.ORDER_NEW, "来新订单")
                    }

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
                Log.e(TAG, "[MyReceiver] 用户点击打开了通知")
                val extraJson = bundle.getString("cn.jpush.android.EXTRA")
                // The posted event carries only the state and a fixed text, not the EXTRA payload.
                postEvent(EventMessage.EventState.NOTIFICATION_OPENED, "用户点击打开了通知")
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
                // With !!, a missing EXTRA throws here and the outer catch ends handling before
                // anything is logged.
                val extra = bundle.getString("cn.jpush.android.EXTRA")!!
                Log.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: $extra")
            } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
                val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                Logger.w(TAG, "[MyReceiver]" + intent.action + " connected state change to " + connected)
            } else {
                // A null action throws on !! here, so this line logs nothing, although
                // printBundle's log above has already run.
                Log.e(TAG, "[MyReceiver] Unhandled intent - " + intent.action!!)
            }
        } catch (e: Exception) {

        }

    }
}
