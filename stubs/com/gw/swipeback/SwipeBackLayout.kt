// Stand-in for SwipeBack: wraps the activity's content; dragging it far enough from the chosen side finishes the activity.
package com.gw.swipeback

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.abs

open class SwipeBackLayout(context: Context) : FrameLayout(context) {
    // 1 from the left, 2 from the right, 4 from the top, 8 from the bottom.
    var directionMode = 1
    var isSwipeFromEdge = false
    var maskAlpha = 125
    var swipeBackFactor = 0.5f
    private var activity: Activity? = null
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private val edge = 24 * resources.displayMetrics.density

    fun attachToActivity(activity: Activity) {
        this.activity = activity
        val decor = activity.window.decorView as ViewGroup
        val content = decor.getChildAt(0)
        decor.removeView(content)
        addView(content)
        decor.addView(this)
    }

    private fun distance(ev: MotionEvent) = when (directionMode) {
        2 -> downX - ev.x
        4 -> ev.y - downY
        8 -> downY - ev.y
        else -> ev.x - downX
    }

    private fun fromEdge() = when (directionMode) {
        2 -> downX > width - edge
        4 -> downY < edge
        8 -> downY > height - edge
        else -> downX < edge
    }

    private fun move(offset: Float) {
        val child = getChildAt(0)
        when (directionMode) {
            2 -> child.translationX = -offset
            4 -> child.translationY = offset
            8 -> child.translationY = -offset
            else -> child.translationX = offset
        }
        val size = if (directionMode == 4 || directionMode == 8) height else width
        setBackgroundColor(Color.argb((maskAlpha * (1 - offset / size.coerceAtLeast(1))).toInt(), 0, 0, 0))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        track(ev)
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        track(ev)
        if (dragging) when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> move(distance(ev).coerceAtLeast(0f))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                val size = if (directionMode == 4 || directionMode == 8) height else width
                if (distance(ev) > size * swipeBackFactor) activity?.finish() else move(0f)
            }
        }
        return true
    }

    private fun track(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && distance(ev) > slop && abs(distance(ev)) >= crossDistance(ev)) {
                dragging = !isSwipeFromEdge || fromEdge()
            }
        }
    }

    private fun crossDistance(ev: MotionEvent) =
        if (directionMode == 4 || directionMode == 8) abs(ev.x - downX) else abs(ev.y - downY)
}

// The WeChat-style layout; the screen below is not moved along here.
open class WxSwipeBackLayout(context: Context) : SwipeBackLayout(context)
