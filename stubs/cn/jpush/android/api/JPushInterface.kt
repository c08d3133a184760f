// Stand-in for JPush's JPushInterface (the push service is a host not here): setAlias keeps the alias in preferences.
package cn.jpush.android.api

import android.content.Context
import android.util.Log

object JPushInterface {
    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
            .putString("alias", alias).putInt("sequence", sequence).apply()
        Log.i("JPush", "setAlias $alias (sequence $sequence)")
    }
}
