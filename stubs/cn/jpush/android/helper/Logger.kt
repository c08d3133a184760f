// Stand-in for JPush's Logger: writes to android.util.Log.
package cn.jpush.android.helper

import android.util.Log

object Logger {
    @JvmStatic
    fun i(tag: String, msg: String) = Log.i(tag, msg)

    @JvmStatic
    fun w(tag: String, msg: String) = Log.w(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String) = Log.e(tag, msg)
}
