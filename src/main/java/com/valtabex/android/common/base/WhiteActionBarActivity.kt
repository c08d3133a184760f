/*
 * Base activity that wraps every subclass layout in a shared white title bar with a back button
 * and a configurable right-hand button. onCreate applies the theme, installs the shell layout and
 * sets up the bar. Subclass calls to setContentView are then redirected into the shell's
 * container. Each click handler ignores a tap that follows the previous tap by less than 500 ms.
 */
package com.valtabex.android.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.valtabex.android.common.R
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.common.utils.SystemBarHelper
import kotlinx.android.synthetic.main.activity_white_action_bar.*
import splitties.resources.color

open class WhiteActionBarActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(R.style.CommonAppTheme)
        super.onCreate(savedInstanceState)
        //设置内容区域
        super.setContentView(R.layout.activity_white_action_bar)
        initActionBar()
    }


    override fun setContentView(layoutResID: Int) {
        //转换成View
        val content_view = LayoutInflater.from(this).inflate(layoutResID, null)
        val container = findViewById<FrameLayout>(R.id.container_layout)
        //向这个父容器中添加View
        container.addView(content_view)
    }

    //初始化自定义titleBar的数据和控件
    private fun initActionBar() {
        setStatusBarDarkMode()
        SystemBarHelper.immersiveStatusBar(this, 0f)
        SystemBarHelper.setHeightAndPadding(this, toolbar)
        // Every tap resets lastClick, even an ignored one; with taps at 0, 400 and 800 ms, only
        // the first runs, since each later gap is 400 ms.
        var lastClick = 0L
        back_layout.setOnClickListener {
            val clickGap = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()

            if (clickGap < 500)
                return@setOnClickListener

            // The soft keyboard is closed before navigating back.
            closeSoftKeyInput()
            onBackPressed()
        }
    }

    //设置标题
    protected fun setActionBarTitle(title: String) {
        action_bar_title.text = title
    }


    //设置右侧文字按钮事件
    protected fun setConfirmButtonOnClickListener(text: String, listener: () -> Unit) {
        rightText.text = text
        // Each call installs a new listener with its own lastClick, replacing any earlier one on
        // rightText.
        var lastClick = 0L
        rightText.setOnClickListener {
            val clickGap = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()

            if (clickGap < 500)
                return@setOnClickListener

            listener()
        }
    }

    //设置右侧文字按钮事件
    protected fun setConfirmButtonOnClickListener(text: String, @ColorRes textColor: Int, listener: () -> Unit) {
        rightText.text = text
        // Resolves the colour resource id to an actual colour value before applying it.
        rightText.setTextColor(rightText.context.color(textColor))
        var lastClick = 0L
        rightText.setOnClickListener {
            val clickGap = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()

            if (clickGap < 500)
                return@setOnClickListener

            listener()
        }
    }


    //设置右侧图标按钮事件
    protected fun setConfirmButtonOnClickListener(@DrawableRes iconRes: Int, listener: () -> Unit) {
        rightIcon.setBackgroundResource(iconRes)
        var lastClick = 0L
        // The listener goes on rightLayout, not the icon, so the whole right area responds to
        // taps.
        rightLayout.setOnClickListener {
            val clickGap = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()

            if (clickGap < 500)
                return@setOnClickListener

            listener()
        }
    }

    /**
     * 设置右侧图标按钮事件
     */
    protected fun setImageButtonOnClickListener(@DrawableRes iconRes: Int, text: String, listener: () -> Unit) {
        rightIcon.setBackgroundResource(iconRes)
        // The second label is only made visible here.
        rightText2.visibility = View.VISIBLE
        rightText2.text = text
        var lastClick = 0L
        rightLayout.setOnClickListener {
            val clickGap = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (clickGap < 500)
                return@setOnClickListener
            listener()
        }
    }
}
