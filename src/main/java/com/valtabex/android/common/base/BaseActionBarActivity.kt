/*
 * Gives activities a shared action bar: the subclass's layout is placed inside a base layout that
 * holds a toolbar with a back button, a title and a right-side slot that shows either text or an
 * icon. onCreate sets the theme and base layout before anything else, so the redirected
 * setContentView and the title and right-button helpers only work once super.onCreate has run.
 * Every click handler here goes through setSafeListener, which drops taps that come too close
 * together.
 */
package com.valtabex.android.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtabex.android.common.R
import com.valtabex.android.common.utils.SystemBarHelper
import splitties.resources.color

/**
 * 防止重复点击，距上次点击不足500毫秒时忽略本次点击
 */
private inline fun View.setSafeListener(crossinline action: () -> Unit) {
    // Each view gets its own timestamp, captured by its listener. Because it starts at 0, the
    // first click always passes.
    var lastClick = 0L
    setOnClickListener {
        val gap = System.currentTimeMillis() - lastClick
        // The time is stored even when a click is ignored, so steady tapping keeps extending the
        // block. Taps at 1000, 1300 and 1700 ms run only the first, since the gaps are 300 and 400
        // ms.
        lastClick = System.currentTimeMillis()
        if (gap < 500) return@setOnClickListener
        action()
    }
}

/**
 * 带ActionBar的Activity，子类内容加载到container_layout中
 */
open class BaseActionBarActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate creates any views.
        setTheme(R.style.CommonAppTheme)
        super.onCreate(savedInstanceState)
        // This calls the parent's setContentView directly, because the override below would look
        // for container_layout before the base layout exists.
        super.setContentView(R.layout.activity_base_action_bar)
        initActionBar()
    }

    //全局重载，将相应的内容放在R.layout.activity_base_action_bar的container_layout中，而不用重写
    override fun setContentView(layoutResID: Int) {
        // With a null parent, the layout_* attributes of the inflated root are not applied; the
        // FrameLayout gives it default params instead.
        val mContentView = LayoutInflater.from(this)
            .inflate(layoutResID, null)
        val container = findViewById<FrameLayout>(R.id.container_layout)
        container.addView(mContentView)
    }

    private fun initActionBar() {
        SystemBarHelper.immersiveStatusBar(this, 0f)
        SystemBarHelper
            .setHeightAndPadding(this, findViewById<ConstraintLayout>(R.id.toolbar))
        findViewById<FrameLayout>(R.id.back_layout).setSafeListener {
            onBackPressed()
        }
    }

    /**
     * 设置ActionBar标题
     */
    protected fun setActionBarTitle(title: String) {
        val tvTitle: TextView = findViewById(R.id.action_bar_title)
        tvTitle.text = title
    }

    /**
     * 设置完成按钮
     */
    protected fun setConfirmButtonOnClickListener(text: String, listener: () -> Unit) {
        findViewById<TextView>(R.id.rightText).text = text
        findViewById<TextView>(R.id.rightText).setSafeListener {
            listener()
        }
    }

    /**
     * 设置完成按钮
     */
    protected fun setConfirmButtonOnClickListener(text: String, textColor: Int, listener: () -> Unit) {
        findViewById<TextView>(R.id.rightText).text = text
        // textColor is a color resource ID, which splitties' color() turns into a color value.
        findViewById<TextView>(R.id.rightText).apply { setTextColor(color(textColor)) }
        findViewById<TextView>(R.id.rightText).setSafeListener {
            listener()
        }
    }

    /**
     * The listener is on the surrounding frame, so the whole frame responds to taps, not just the
     * icon.
     */
    protected fun setConfirmButtonOnClickListener(iconRes: Int, listener: () -> Unit) {
        findViewById<ImageView>(R.id.rightIcon).setBackgroundResource(iconRes)
        findViewById<FrameLayout>(R.id.rightLayout).setSafeListener {
            listener()
        }
    }


    /**
     * This pairs with setRight2OnClickListener: a tap on the icon runs the action, then swaps the
     * icon for the text.
     */
    protected fun setRight1OnClickListener(iconRes: Int, listener: () -> Unit) {
        findViewById<ImageView>(R.id.rightIcon).setBackgroundResource(iconRes)
        findViewById<FrameLayout>(R.id.rightLayout).setSafeListener {
            listener()
            findViewById<TextView>(R.id.rightText).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.rightLayout).visibility = View.GONE

        }
        // Only the text is hidden here; the icon frame keeps whatever visibility the layout gives
        // it.
        findViewById<TextView>(R.id.rightText).visibility = View.GONE
    }


    protected fun setRight2OnClickListener(text: String, textColor: Int, listener: () -> Unit) {
        findViewById<TextView>(R.id.rightText).text = text
        findViewById<TextView>(R.id.rightText).apply { setTextColor(color(textColor)) }
        // A tap on the text runs the action, then hides the text and shows the icon frame again,
        // completing the swap.
        findViewById<TextView>(R.id.rightText).setSafeListener {
            listener()
            findViewById<TextView>(R.id.rightText).visibility = View.GONE
            findViewById<FrameLayout>(R.id.rightLayout).visibility = View.VISIBLE

        }
    }
}
