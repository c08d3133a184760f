/*
 * Stores and reads values in one private preferences file. The runtime type of the stored value,
 * or of the default, chooses the typed accessor.
 */
package com.valtabex.android.common.utils

import android.content.Context

/**
 * SharedPreferences读写，按默认值/存入值的类型选择方法
 */
object SPUtils {
    private const val FILE_NAME = "share_data"

    fun put(context: Context, key: String, value: Any) {
        val editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        // Types outside the five handled are saved as their toString text; for example a Double
        // 1.5 becomes "1.5" and can be read back only as a String.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply returns at once and writes to disk in the background.
        editor.apply()
    }

    fun get(context: Context, key: String, defaultObject: Any?): Any? {
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // A default of a different type than was stored makes SharedPreferences throw
        // ClassCastException; a null default reads the key as a String.
        return when (defaultObject) {
            is String -> sp.getString(key, defaultObject)
            is Int -> sp.getInt(key, defaultObject)
            is Boolean -> sp.getBoolean(key, defaultObject)
            is Float -> sp.getFloat(key, defaultObject)
            is Long -> sp.getLong(key, defaultObject)
            else -> sp.getString(key, defaultObject?.toString())
        }
    }
}
