package com.valtabex.android.common

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.utils.WxUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import java.io.ByteArrayOutputStream
import org.greenrobot.eventbus.EventBus
import splitties.toast.createToast

    fun Fragment.shareQQMessage(
        title: String = "", description: String = "", imgUrl: String = "", webpageUrl: String = "", appName: String = "", qqListener: () -> IUiListener = {
            object : IUiListener {
                override fun onCancel() {
                    // The safe calls skip the toast if the fragment has been detached by the time
                    // QQ reports back.
                    this@shareQQMessage.activity?.createToast("QQ分享取消", Toast.LENGTH_SHORT)?.show()
                }

                override fun onComplete(p0: Any?) {
                    this@shareQQMessage.activity?.createToast("QQ分享成功", Toast.LENGTH_SHORT)?.show()
                }

                override fun onError(p0: UiError?) {
                    this@shareQQMessage.activity?.createToast("QQ分享失败", Toast.LENGTH_SHORT)?.show()
                }
            }
        }
    ) {
        //qq分享精简版
        val params = Bundle()
        params.apply {
            // Empty defaults are stored as empty strings rather than leaving the keys out.
            putString(QQShare.SHARE_TO_QQ_TITLE, title)
            putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl)
            putString(QQShare.SHARE_TO_QQ_SUMMARY, description)
            putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
            putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
        }
        // activity is null when the fragment is detached, and it is passed to the SDK as is.
        val tencent = Tencent.createInstance(Constant.QQ_APP_ID, this.activity)
        // qqListener is a factory, called once per share, so each share gets its own listener.
        tencent.shareToQQ(this.activity, params, qqListener())
    }

    /**
     * qq空间分享
     */
    fun Activity.shareQZoneMessage(
        title: String = "", description: String = "", imgUrl: String = "", webpageUrl: String = "", appName: String = "", qqListener: () -> IUiListener = {
            object : IUiListener {
                override fun onCancel() {
                    createToast("QQ空间分享取消", Toast.LENGTH_SHORT).show()
                }

                override fun onComplete(p0: Any?) {
                    createToast("QQ空间分享成功", Toast.LENGTH_SHORT).show()
                }

                override fun onError(p0: UiError?) {
                    createToast("QQ空间分享失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    ) {
        val params = Bundle()
        params.apply {
            putString(QQShare.SHARE_TO_QQ_TITLE, title)
            putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl)
            putString(QQShare.SHARE_TO_QQ_SUMMARY, description)
            putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
            putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
            // The QZone auto-open flag is the only difference from the plain QQ share parameters.
            putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
        }
        val tencent = Tencent.createInstance(Constant.QQ_APP_ID, this)
        tencent.shareToQQ(this, params, qqListener())
    }

    /**
     * qq空间分享
     */
    fun Fragment.shareQZoneMessage(
        title: String = "", description: String = "", imgUrl: String = "", webpageUrl: String = "", appName: String = "", qqListener: () -> IUiListener = {
            object : IUiListener {
                override fun onCancel() {
                    this@shareQZoneMessage.activity?.createToast("QQ空间分享取消", Toast.LENGTH_SHORT)?.show()
                }

                override fun onComplete(p0: Any?) {
                    this@shareQZoneMessage.activity?.createToast("QQ空间分享成功", Toast.LENGTH_SHORT)?.show()
                }

                override fun onError(p0: UiError?) {
                    this@shareQZoneMessage.activity?.createToast("QQ空间分享失败", Toast.LENGTH_SHORT)?.show()
                }
            }
        }
    ) {
        val params = Bundle()
        params.apply {
            putString(QQShare.SHARE_TO_QQ_TITLE, title)
            putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl)
            putString(QQShare.SHARE_TO_QQ_SUMMARY, description)
            putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
            putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
            putInt(QQShare.SHARE_TO_QQ_EXT_INT,QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
        }
        val tencent = Tencent.createInstance(Constant.QQ_APP_ID, this.activity)
        tencent.shareToQQ(this.activity, params, qqListener())
    }

    /**
     * 微信分享
     * @param shareType 会话分享SendMessageToWX.Req.WXSceneSession，朋友圈SendMessageToWX.Req.WXSceneTimeline
     */
    fun Activity.shareWxMessage(iwxapi: IWXAPI?, title: String, description: String, imgUrl: Any, webpageUrl: String, shareType: Int) {
        val mWebPage = WXWebpageObject()
        mWebPage.webpageUrl = webpageUrl
        // Glide.with(this) ties the load to this activity's lifecycle, so a finished activity ends
        // the share before it is sent.
        Glide.with(this).asBitmap().load(imgUrl).apply(RequestOptions().fitCenter())
            .into(object : SimpleTarget<Bitmap>() {

                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    var bmp = bitmap
                    // The image is scaled to exactly 120x150, whatever its aspect ratio after
                    // fitCenter.
                    bmp = Bitmap.createScaledBitmap(bmp, 120, 150, true)

                    val msg = WXMediaMessage(mWebPage)
                    msg.title = title
                    msg.description = description
                    msg.thumbData = WxUtil.bmpToByteArray(bmp, true)

                    val req = SendMessageToWX.Req()
                    req.transaction = buildTransaction("webpage")
                    req.message = msg
                    req.scene = shareType
                    // With a null iwxapi the message is still built, but it is silently dropped.
                    if (iwxapi != null) {
                        iwxapi.sendReq(req)
                    }
                }

                // A failed image load ends the share with no request and no feedback.
                override fun onLoadFailed(errorDrawable: Drawable?) {}
            })
    }

    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        // Recycling happens only after compress has written the bytes. After this point the bitmap
        // cannot be drawn or encoded again.
        if (needRecycle) {
            bmp.recycle()
        }

        // The bytes are taken before close. A failing close is only logged, and the array is still
        // returned.
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * shareType 会话SendMessageToWX.Req.WXSceneSession 朋友圈SendMessageToWX.Req.WXSceneTimeline
     */
    fun shareWxBitmap(iwxapi: IWXAPI?, image: Bitmap, shareType: Int) {
        val imgObj = WXImageObject(image)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        val thumbBmp: Bitmap
        thumbBmp = Bitmap.createScaledBitmap(image, 120, 120, true)
        // The caller's bitmap is recycled here, after the thumbnail has been scaled from it, so
        // callers must not use the bitmap they passed in once this returns.
        image.recycle()
        // The thumbnail is a 120x120 PNG. Passing true recycles the scaled copy once it has been
        // encoded.
        msg.thumbData = bmpToByteArray(thumbBmp, true)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = shareType
        if (iwxapi != null) {
            iwxapi.sendReq(req)
        }
    }

    /**
     * 微信分享
     * @param shareType 会话分享SendMessageToWX.Req.WXSceneSession，朋友圈SendMessageToWX.Req.WXSceneTimeline
     */
    fun Fragment.shareWxMessage(iwxapi: IWXAPI?, title: String, description: String, imgUrl: Any, webpageUrl: String, shareType: Int) {
        val mWebPage = WXWebpageObject()
        mWebPage.webpageUrl = webpageUrl
        // Glide.with(this) ties the load to the fragment's lifecycle. If the fragment is destroyed
        // before the image arrives, the request is cleared and nothing is shared.
        Glide.with(this).asBitmap().load(imgUrl).apply(RequestOptions().fitCenter())
                .into(object : SimpleTarget<Bitmap>() {

                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        var bmp = bitmap
                        // The image is scaled to exactly 120x150, whatever its aspect ratio after
                        // fitCenter.
                        bmp = Bitmap.createScaledBitmap(bmp, 120, 150, true)

                        val msg = WXMediaMessage(mWebPage)
                        msg.title = title
                        msg.description = description
                        msg.thumbData = WxUtil.bmpToByteArray(bmp, true)

                        val req = SendMessageToWX.Req()
                        req.transaction = buildTransaction("webpage")
                        req.message = msg
                        req.scene = shareType
                        // With a null iwxapi the message is still built, but it is silently
                        // dropped.
                        if (iwxapi != null) {
                            iwxapi.sendReq(req)
                        }
                    }

                    // A failed image load ends the share with no request and no feedback.
                    override fun onLoadFailed(errorDrawable: Drawable?) {}
                })
    }

    fun postEvent(state: EventMessage.EventState, any: Any) {
        // The event is posted on the default EventBus instance, so only subscribers registered
        // there receive it.
        EventBus.getDefault().post(EventMessage(state, any))
    }
