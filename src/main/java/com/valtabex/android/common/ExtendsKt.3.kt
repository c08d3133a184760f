package com.valtabex.android.common

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import per.goweii.anylayer.AnyLayer
import splitties.toast.toast

/**
 * Activity分享
 */
fun Activity.showShareDialog(
    iwxapi: IWXAPI? = null,
    title: String = "",//分享的标题
    description: String = "",//分享的描述
    imgUrl: String = "",//分享图片的地址
    webpageUrl: String = "",//分享的网页地址
    appName: String = "",//分享的app名字
    qqListener: (() -> IUiListener) = {
        object : IUiListener {
            /**
             * The default listener only shows a toast for each outcome; pass a custom one to react
             * in any other way.
             */
            override fun onComplete(p0: Any?) {
                this@showShareDialog.toast("QQ分享成功")
            }

            override fun onCancel() {
                this@showShareDialog.toast("QQ分享取消")
            }

            override fun onError(p0: UiError?) {
                this@showShareDialog.toast("QQ分享失败")
            }
        }
    }
) {
    // Only the cancel button is registered to dismiss, so the share buttons leave the dialog open
    // unless their listeners close it.
    AnyLayer.dialog(this)
        .contentView(R.layout.dialog_share_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(ShareDialogAnimator())
        .onClick(
            WxShareListener(this, iwxapi, title, description, imgUrl, webpageUrl),
            R.id.wxShare
        )
        .onClick(
            WxCircleShareListener(this, iwxapi, title, description, imgUrl, webpageUrl),
            R.id.wxCircleShare
        )
        .onClick(
            QqShareListener(
                this,
                title,
                description,
                imgUrl,
                webpageUrl,
                appName,
                qqListener
            ), R.id.qqShare
        )
        .onClick(
            QzoneShareListener(
                this,
                title,
                description,
                imgUrl,
                webpageUrl,
                appName,
                qqListener
            ), R.id.qzoneShare
        )
        .onClickToDismiss(R.id.cancel)
        .show()
}

/**
 * Fragment分享
 */
fun Fragment.showShareDialog(
    iwxapi: IWXAPI? = null,
    title: String = "",//分享的标题
    description: String = "",//分享的描述
    imgUrl: String = "",//分享图片的地址
    webpageUrl: String = "",//分享的网页地址
    appName: String = "",//分享的app名字
    qqListener: (() -> IUiListener) = {
        object : IUiListener {
            override fun onComplete(p0: Any?) {
                // With the safe call, the toast is skipped if the fragment has no activity by the
                // time QQ reports back.
                this@showShareDialog.activity?.toast("QQ分享成功")
            }

            override fun onCancel() {
                this@showShareDialog.activity?.toast("QQ分享取消")
            }

            override fun onError(p0: UiError?) {
                this@showShareDialog.activity?.toast("QQ分享失败")
            }
        }
    }
) {
    // The dialog uses the host activity, while the share listeners receive the fragment itself.
    AnyLayer.dialog(activity)
        .contentView(R.layout.dialog_share_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(ShareDialogAnimator())
        .onClick(
            WxShareListener(this, iwxapi, title, description, imgUrl, webpageUrl),
            R.id.wxShare
        )
        .onClick(
            WxCircleShareListener(this, iwxapi, title, description, imgUrl, webpageUrl),
            R.id.wxCircleShare
        )
        .onClick(
            QqShareListener(
                this,
                title,
                description,
                imgUrl,
                webpageUrl,
                appName,
                qqListener
            ), R.id.qqShare
        )
        .onClick(
            QzoneShareListener(
                this,
                title,
                description,
                imgUrl,
                webpageUrl,
                appName,
                qqListener
            ), R.id.qzoneShare
        )
        .onClickToDismiss(R.id.cancel)
        .show()
}

/**
 * QQ消息分享
 */
fun Activity.shareQQMessage(
    title: String = "",//分享的标题
    description: String = "",//分享的描述
    imgUrl: String = "",//分享图片的地址
    webpageUrl: String = "",//分享的网页地址
    appName: String = "",//分享的app名字
    qqListener: (() -> IUiListener) = {
        object : IUiListener {
            override fun onComplete(p0: Any?) {
                this@shareQQMessage.toast("QQ分享成功")
            }

            override fun onCancel() {
                this@shareQQMessage.toast("QQ分享取消")
            }

            override fun onError(p0: UiError?) {
                this@shareQQMessage.toast("QQ分享失败")
            }
        }
    }
) {
    // No share type is put into the bundle, and every field defaults to an empty string when the
    // caller leaves it out.
    val params = Bundle()
    params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl)
    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description)
    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
    // A Tencent instance is created for every call, and qqListener is invoked here so each share
    // gets its own listener.
    Tencent.createInstance(Constant.QQ_APP_ID, this).shareToQQ(this, params, qqListener())
}

/**
 * QQ图片分享
 */
fun AppCompatActivity.shareQQImage(
    imgUrl: String,
    appName: String = "",
    qqListener: (() -> IUiListener) = {
        object : IUiListener {
            override fun onComplete(p0: Any?) {
                this@shareQQImage.toast("QQ分享成功")
            }

            override fun onCancel() {
                this@shareQQImage.toast("QQ分享取消")
            }

            override fun onError(p0: UiError?) {
                this@shareQQImage.toast("QQ分享失败")
            }
        }
    }
) {
    val params = Bundle()
    // With the image type set, only the image, the app name and the flag are sent; no title,
    // summary or target URL.
    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
    // The key names a local image, so imgUrl is passed as a path on the device rather than a web
    // address.
    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrl)
    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
    Tencent.createInstance(Constant.QQ_APP_ID, this).shareToQQ(this, params, qqListener())
}

/**
 * QQ图片QZone分享
 */
fun AppCompatActivity.shareQQImageQZone(
    imgUrl: String,
    appName: String = "",
    qqListener: (() -> IUiListener) = {
        object : IUiListener {
            override fun onComplete(p0: Any?) {
                this@shareQQImageQZone.toast("QQ分享成功")
            }

            override fun onCancel() {
                this@shareQQImageQZone.toast("QQ分享取消")
            }

            override fun onError(p0: UiError?) {
                this@shareQQImageQZone.toast("QQ分享失败")
            }
        }
    }
) {
    val params = Bundle()
    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrl)
    // This extra flag is the only thing that sets this apart from shareQQImage; everything else is
    // sent the same way.
    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2)
    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
    Tencent.createInstance(Constant.QQ_APP_ID, this).shareToQQ(this, params, qqListener())
}
