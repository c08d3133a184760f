/*
 * Saves the Application instance in onCreate so code without a Context, such as ApiServiceClient's
 * cookie interceptor, can reach it, and sets up two helper libraries.
 */
package com.valtabex.android.common

import android.app.Application
import com.blankj.utilcode.util.Utils
import splitties.init.injectAsAppCtx

/**
 * 应用的Application，保存实例供全局取用Context
 */
class AppApplication : Application() {

    companion object {
        /**
         * Calling getInstance before onCreate has run throws, because the lateinit field is still
         * unset.
         */
        private lateinit var instance: AppApplication

        @JvmStatic
        fun getInstance(): AppApplication = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // splitties的appCtx（toast等使用）指向本Application
        injectAsAppCtx()
        // utilcode的ServiceUtils等通过Utils取Application
        Utils.init(this)
    }
}
