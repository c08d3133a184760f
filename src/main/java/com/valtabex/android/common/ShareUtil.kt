/*
 * Shares a web page link. The WeChat paths build a WXMediaMessage with a thumbnail and send it
 * through the given IWXAPI, differing only in the scene constant. The QQ paths pass title,
 * description, image URL, link and app name to Activity extension functions.
 */
package com.valtabex.android.common

import android.app.Activity
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener

/**
 * 网页分享到微信好友、朋友圈、QQ、QQ空间
 */
object ShareUtil {

    fun shareToWxFriend(iwxapi: IWXAPI, bitmap: Bitmap, title: String, description: String, webpageUrl: String) {
        shareWebToWx(iwxapi, bitmap, title, description, webpageUrl, SendMessageToWX.Req.WXSceneSession)
    }

    fun shareToWxFriendGroup(iwxapi: IWXAPI, bitmap: Bitmap, title: String, description: String, webpageUrl: String) {
        shareWebToWx(iwxapi, bitmap, title, description, webpageUrl, SendMessageToWX.Req.WXSceneTimeline)
    }

    fun shareWebToQQ(
        activity: Activity, title: String, description: String, webpageUrl: String,
        imgUrl: String, appName: String, listener: IUiListener
    ) {
        // The lambda hands the caller's listener to the extension function.
        activity.shareQQMessage(title, description, imgUrl, webpageUrl, appName) { listener }
    }

    fun shareWebToQzone(
        activity: Activity, title: String, description: String, webpageUrl: String,
        imgUrl: String, appName: String, listener: IUiListener
    ) {
        activity.shareQZoneMessage(title, description, imgUrl, webpageUrl, appName) { listener }
    }

    //bitmap缩成120x120的缩略图，发送给微信的是网页链接
    private fun shareWebToWx(
        iwxapi: IWXAPI, bitmap: Bitmap, title: String, description: String, webpageUrl: String, scene: Int
    ) {
        val webPage = WXWebpageObject()
        webPage.webpageUrl = webpageUrl
        val msg = WXMediaMessage(webPage)
        msg.title = title
        msg.description = description
        // The bitmap is scaled to 120x120 before encoding; false means the scaled copy is not
        // recycled after conversion, and the caller's original bitmap is left as it is.
        msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bitmap, 120, 120, true), false)
        val req = SendMessageToWX.Req()
        // Appending the millisecond clock to "webpage" gives each request a distinct transaction
        // string.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        // WXSceneSession sends the page to a chat, while WXSceneTimeline posts it to Moments.
        req.scene = scene
        iwxapi.sendReq(req)
    }
}
