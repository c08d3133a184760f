/*
 * Builds a countdown stream from Rx interval ticks and delivers it on the main thread.
 */
package com.valtabex.android.common.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 倒计时
 */
object RxTimeHelper {
    /**
     * 从time开始每秒减一直到0，在主线程发出
     */
    fun countdown(time: Int): Observable<Int> {
        // For example, time 3 emits 3, 2, 1, 0 one second apart, the first at once; take(time + 1)
        // ends the stream after 0.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
            .map { time - it.toInt() }
            .take(time + 1L)
            .observeOn(AndroidSchedulers.mainThread())
    }
}
