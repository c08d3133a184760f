/*
 * Keeps a process-wide list of activities in the order they were added, used to find the front
 * activity and to close all of them at once; AppLifecycleObserver removes each entry on destroy.
 */
package com.valtabex.android.common

import android.app.Activity

/**
 * 管理打开的Activity
 */
object ActivityCollector {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * 当前在最前面的Activity：最后加入且未结束的，都在结束中时取最后加入的；没有Activity时抛出异常
     */
    fun getCurrentActivity(): Activity {
        return activities.lastOrNull { !it.isFinishing } ?: activities.last()
    }

    fun finishAll() {
        for (activity in activities) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        // Clearing right after the loop drops every reference at once instead of waiting for each
        // destroy callback.
        activities.clear()
    }
}
