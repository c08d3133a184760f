// Stand-in for MNProgressHUD's MProgressDialog: one shared, non-cancelable progress dialog with a message.
package com.maning.mndialoglibrary

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

object MProgressDialog {
    private var dialog: Dialog? = null

    @JvmStatic
    @JvmOverloads
    fun showProgress(context: Context?, message: String = "加载中") {
        dismissProgress()
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(60, 40, 60, 40)
            background = GradientDrawable().apply {
                setColor(Color.argb(200, 0, 0, 0))
                cornerRadius = 16f
            }
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                text = message
                setTextColor(Color.WHITE)
            })
        }
        dialog = Dialog(context!!).apply {
            setCancelable(false)
            setContentView(box)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            show()
        }
    }

    @JvmStatic
    fun dismissProgress() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
