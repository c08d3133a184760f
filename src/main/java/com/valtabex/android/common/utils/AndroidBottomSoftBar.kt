/*
 * Registers a global layout listener on the activity's decor view. After any layout pass that
 * changes the visible area, the listener resizes the given view to the height left between its top
 * and the visible bottom.
 */
package com.valtabex.android.common.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * 软键盘或底部虚拟按键出现时，把view的高度调整为窗口可见区域内的高度，避免内容被遮挡
 */
object AndroidBottomSoftBar {

    fun assistActivity(view: View, activity: Activity?) {
        val decorView = activity!!.window.decorView
        var usableHeightPrevious = 0
        decorView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            // For example, a visible frame ending at 1500 with the view's top at 200 gives 1300
            // while the keyboard is open.
            val usableHeight = rect.bottom - location[1]
            // usableHeightPrevious lives in the listener's closure, so relayout happens only on a
            // real change, which stops the listener from re-triggering itself; zero or negative
            // heights are ignored.
            if (usableHeight > 0 && usableHeight != usableHeightPrevious) {
                view.layoutParams.height = usableHeight
                view.requestLayout()
                usableHeightPrevious = usableHeight
            }
        }
    }
}
