/*
 * Keeps ActivityCollector in step with real activities by removing each one when its lifecycle
 * reaches ON_DESTROY.
 */
package com.valtabex.android.common

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Activity销毁时把它从ActivityCollector中移除
 */
class AppLifecycleObserver : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // The cast requires this observer to be registered only on activities; any other
            // LifecycleOwner throws ClassCastException here.
            ActivityCollector.removeActivity(source as Activity)
        }
    }
}
