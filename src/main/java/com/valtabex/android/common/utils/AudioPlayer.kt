/*
 * Plays sounds from raw resources, local files or URLs, either one clip or a queue of clips spaced
 * 800 ms apart. Delayed plays and the network countdown are held in mCompositeDisposable, so
 * starting a new delayed, file or network play cancels the earlier pending work, and audioRelease
 * stops everything at once. Each method returns the object itself, so calls can be chained.
 */
package com.valtabex.android.common.utils

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.net.Uri

import com.valtabex.android.common.AppApplication

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * Every player created here is kept in mMediaPlayers until it completes or audioRelease releases
 * it.
 */
object AudioPlayer {
    @SuppressLint("StaticFieldLeak")
    private val mMediaPlayers = ArrayList<MediaPlayer?>()
    /**
     * Holds the pending delayed play and the network countdown; clear() disposes them but leaves
     * the container usable for later adds, unlike dispose().
     */
    private val mCompositeDisposable = CompositeDisposable()


    /**
     * 依次播放多个raw音频，每个播放完毕后间隔800ms再播放下一个
     */
    fun audioPlay(vararg rawRes: Int): AudioPlayer {
        // Set in onSubscribe and read in each completion listener, which pulls the next clip id.
        var subscription: Subscription? = null
        Flowable.create(FlowableOnSubscribe<Int> {
            for (resId in rawRes) {
                it.onNext(resId)
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Int> {
                override fun onError(t: Throwable) {

                }

                override fun onComplete() {

                }

                override fun onSubscribe(s: Subscription) {
                    subscription = s
                    // Asking for one id at a time keeps the rest buffered until a clip ends. For
                    // example, audioPlay(a, b, c) plays a, then b 800 ms after a ends, then c 800
                    // ms after b ends.
                    s.request(1)
                }

                override fun onNext(resId: Int) {
                    // A one-element array gives the completion lambda a slot it can set to null
                    // after releasing the player.
                    val mp: Array<MediaPlayer?> = arrayOfNulls(1)
                    mp[0] = MediaPlayer.create(AppApplication.getInstance().applicationContext, resId)
                    mMediaPlayers.add(mp[0])
                    mp[0]!!.start()
                    // After releasing, the next clip is requested 800 ms later, giving the gap
                    // between clips without holding up the main thread.
                    mp[0]!!.setOnCompletionListener {
                        mp[0]!!.release()
                        mMediaPlayers.remove(mp[0])
                        mp[0] = null
                        AndroidSchedulers.mainThread().scheduleDirect({ subscription!!.request(1) }, 800L, TimeUnit.MILLISECONDS)
                    }
                }
            })

        return this
    }


    /**
     * 延时800ms后播放raw音频
     */
    fun audioPlay(rawRes: Int): AudioPlayer {
        // Passes 800 as the delay, so both overloads share the delayed path below.
        audioPlay(rawRes, 800L)
        return this
    }

    /**
     * 延时millis毫秒后播放raw音频，会取消之前尚未开始的播放
     */
    fun audioPlay(rawRes: Int, millis: Long?): AudioPlayer {
        // Clearing first cancels any earlier delayed clip that has not started yet. A clip that is
        // already playing keeps going, because only the timer is held in the container.
        mCompositeDisposable.clear()
        mCompositeDisposable.add(
            Observable.just(rawRes)
                .delay(millis!!, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mediaPlay(it)
                })
        return this
    }

    //播放网络文件
    fun mediaNetPlay(
        url: String, voiceTime: Int,
        func: (Int) -> Unit
    ): AudioPlayer {
        // Releases every current player and timer first, so only one network clip plays at a time.
        audioRelease()
        mCompositeDisposable.clear()
        val mp = arrayOfNulls<MediaPlayer>(1)
        // create prepares the player before returning, so start can follow directly; a stream
        // that cannot be reached or prepared gives null and nothing plays.
        mp[0] = MediaPlayer.create(
            AppApplication.getInstance().applicationContext,
            Uri.parse(url)
        ) ?: return this
        mMediaPlayers.add(mp[0])
        // func gets each value that RxTimeHelper.countdown(voiceTime) emits during playback, then
        // voiceTime once playback ends.
        mCompositeDisposable.add(
            RxTimeHelper.countdown(voiceTime)
                .subscribe {
                    func(it)
                })
        mp[0]!!.setVolume(1.0f, 1.0f)
        mp[0]!!.start()
        // On completion the player is released and removed from the list, voiceTime is reported,
        // and the countdown is disposed so no later tick follows the final value.
        mp[0]!!.setOnCompletionListener {
            mp[0]!!.release()
            mMediaPlayers.remove(mp[0])
            func(voiceTime)
            mCompositeDisposable.clear()
            mp[0] = null
        }
        return this
    }

    //播放本地文件文件
    fun mediaFilePlay(file: File?, func: () -> Unit): AudioPlayer {
        // This path resets players and timers the same way as the network path. If the file cannot
        // be opened, create returns null and the method returns without calling func.
        audioRelease()
        mCompositeDisposable.clear()
        val mp = arrayOfNulls<MediaPlayer>(1)
        mp[0] = MediaPlayer.create(
            AppApplication.getInstance().applicationContext,
            Uri.fromFile(file)
        ) ?: return this
        mMediaPlayers.add(mp[0])
        mp[0]!!.setVolume(1.0f, 1.0f)
        mp[0]!!.start()
        mp[0]!!.setOnCompletionListener {
            mp[0]!!.release()
            mMediaPlayers.remove(mp[0])
            func()
            mCompositeDisposable.clear()
            mp[0] = null
        }
        return this
    }

    //播放raw文件
    fun mediaPlay(rawRes: Int): AudioPlayer {
        // Unlike the file and network paths, this one releases nothing first, so raw clips can
        // overlap each other or a running stream.
        val mp = arrayOfNulls<MediaPlayer>(1)
        mp[0] = MediaPlayer.create(
            AppApplication.getInstance().applicationContext,
            rawRes
        )
        mMediaPlayers.add(mp[0])
        mp[0]!!.setVolume(1.0f, 1.0f)
        mp[0]!!.start()
        mp[0]!!.setOnCompletionListener {
            mp[0]!!.release()
            mMediaPlayers.remove(mp[0])
            mp[0] = null
        }
        return this
    }


    /**
     * 依次播放多个raw音频，每个播放完毕后间隔800ms再播放下一个
     */
    fun mediaPlay(vararg rawRes: Int): AudioPlayer {
        // Uses the same one-at-a-time queue as the vararg audioPlay, with the same 800 ms gap
        // after each clip ends.
        var subscription: Subscription? = null
        Flowable.create(FlowableOnSubscribe<Int> {
            for (resId in rawRes) {
                it.onNext(resId)
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Int> {
                override fun onError(t: Throwable) {

                }

                override fun onComplete() {

                }

                override fun onSubscribe(s: Subscription) {
                    subscription = s
                    s.request(1)
                }

                override fun onNext(resId: Int) {
                    val mp: Array<MediaPlayer?> = arrayOfNulls(1)
                    mp[0] = MediaPlayer.create(AppApplication.getInstance().applicationContext, resId)
                    mMediaPlayers.add(mp[0])
                    mp[0]!!.start()
                    mp[0]!!.setOnCompletionListener {
                        mp[0]!!.release()
                        mMediaPlayers.remove(mp[0])
                        mp[0] = null
                        AndroidSchedulers.mainThread().scheduleDirect({ subscription!!.request(1) }, 800L, TimeUnit.MILLISECONDS)
                    }
                }
            })

        return this
    }


    //资源释放
    fun audioRelease() {
        // Finished players are not released here again, because each completion listener removes
        // its player from the list when it releases it.
        mMediaPlayers.forEach {
            it!!.release()
        }
        mMediaPlayers.clear()
        // This also cancels pending delayed plays and countdowns. A vararg queue is not held in
        // the container, so its next clip can still start after its 800 ms wait.
        mCompositeDisposable.clear()
    }
}
