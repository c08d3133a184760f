// Stand-in for the QQ open SDK's Tencent (the QQ app is a host not here): a share reports that QQ is not installed.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.os.Bundle

class Tencent private constructor(val appId: String) {
    fun shareToQQ(activity: Activity?, params: Bundle, listener: IUiListener) {
        listener.onError(UiError(-6, "未安装QQ", "QQ is not installed, cannot share ${params.getString("title") ?: ""}"))
    }

    companion object {
        @JvmStatic
        fun createInstance(appId: String, context: Context?) = Tencent(appId)
    }
}
