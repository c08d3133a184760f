/*
 * Adjusts the status bar through window flags and system UI visibility bits. setHeightAndPadding
 * then pushes a view's content below the bar, so content drawn under the bar is not covered.
 */
package com.valtabex.android.common.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * 状态栏工具：沉浸式、深色图标、为状态栏留出高度
 */
object SystemBarHelper {

    /**
     * 内容延伸到状态栏下，状态栏为黑色，透明度alpha（0为全透明）
     */
    fun immersiveStatusBar(activity: Activity, alpha: Float) {
        val window = activity.window
        // Clearing the translucent flag and adding the background flag lets statusBarColor take
        // effect. The layout flags let content extend under the bar while keeping insets stable.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Alpha maps onto 0..255; for example 0.3 gives 76, since 76.5 is truncated.
        window.statusBarColor = Color.argb((alpha * 255).toInt(), 0, 0, 0)
    }

    /**
     * 状态栏图标改为深色
     */
    fun setStatusBarDarkMode(activity: Activity) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * view的高度和上边距各增加状态栏的高度，使其内容位于状态栏下方
     */
    fun setHeightAndPadding(context: Context?, view: View) {
        val statusBarHeight = getStatusBarHeight(context!!)
        val lp = view.layoutParams
        // Only a fixed positive height grows; MATCH_PARENT (-1) and WRAP_CONTENT (-2) stay as they
        // are, because adding to them would give a wrong size.
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight
            view.layoutParams = lp
        }
        // Calling this twice on the same view adds the status bar height twice, since both height
        // and padding build on their current values.
        view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight, view.paddingRight, view.paddingBottom)
    }

    private fun getStatusBarHeight(context: Context): Int {
        // Looks up the framework dimension by name and returns 0 when it is not found.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
