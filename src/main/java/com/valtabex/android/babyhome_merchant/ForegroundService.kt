/*
 * Runs a foreground service that keeps a persistent notification and listens on the default
 * EventBus. A new-order event plays a sound, and a notification-opened event brings up
 * MainActivity. Callers use the companion's start and stop. On Android O and later, start uses
 * startForegroundService, which requires the service to call startForeground soon after; onCreate
 * does this. EventBus registration happens in onCreate and is undone in onDestroy, so events reach
 * this service only while it exists.
 */
package com.valtabex.android.babyhome_merchant

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.ServiceUtils
import com.valtabex.android.babyhome_merchant.ui.MainActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.utils.AudioPlayer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//前台服务
class ForegroundService : Service() {
    companion object {
        /**
         * Id of the persistent notification passed to startForeground; Android requires it to be
         * non-zero.
         */
        private const val NOTIFICATION_ID = 1001
        fun start(context: Context) {
            // If ServiceUtils reports the service already running, start only logs and returns
            // without sending another start request.
            if (ServiceUtils.isServiceRunning(ForegroundService::class.java)) {
                Log.e("ForegroundService", "运行中")
                return
            }
            val intent = Intent(context, ForegroundService::class.java)
            // startForegroundService exists only from API 26; older versions use a plain
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            val intent = Intent(context, ForegroundService::class.java)
            context.stopService(intent)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The isRegistered guard is needed because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // 创建一个通知，提升服务优先级
        startForeground(
            NOTIFICATION_ID, createForegroundNotification()
        )
    }

    private fun createForegroundNotification(): Notification {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O. The channel id here must match the one
        // given to the builder below, or the notification has no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "notification_channel_id_01",
                "xbzj Foreground Service Notification",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Channel description"
            // Android reads this pattern as: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate
            // 1000 ms.
            val pattern =
                longArrayOf(0, 1000, 500, 1000)
            channel.vibrationPattern = pattern
            channel.enableVibration(true)
            notificationManager?.createNotificationChannel(channel)
        }
        // Tapping the notification opens MainActivity in a new task.
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pi =
            PendingIntent.getActivity(
                this,
                0,
                intent, 0
            )
        val builder =
            NotificationCompat.Builder(this, "notification_channel_id_01")
        builder.setContentIntent(pi)
        builder.setSmallIcon(R.mipmap.logo)
        builder.setContentTitle("商家端")
        builder.setContentText("正在后台运行中")
        builder.setWhen(System.currentTimeMillis())
        return builder.build()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread. States other than ORDER_NEW and NOTIFICATION_OPENED fall into
     * the empty else branch and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.ORDER_NEW -> {
                AudioPlayer.audioPlay(R.raw.order_new)
            }
            EventMessage.EventState.NOTIFICATION_OPENED -> {
                val intent = Intent(this, MainActivity::class.java)
                // A service has no activity task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
            else -> {}
        }
    }

    /**
     * Returns null, so clients cannot bind to this service; it can only be started and stopped.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null

    }

}
