/*
 * Drives the share, pay, map-navigation and save-to-image helpers through a RichTextActivity host
 * and checks what leaves the app. WeChat is a dynamic proxy of IWXAPI that records each request
 * sent to it; Baidu and Gaode are seen through the intents the host starts, and their presence is
 * controlled through Robolectric's package manager and activity checks. Permission prompts are
 * answered by calling onRequestPermissionsResult with the host's last request, and the main looper
 * is run after each click.
 */
package com.valtabex.android.common

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.valtabex.android.babyhome_merchant.AppTest
import com.valtabex.android.babyhome_merchant.ComponentsTest
import com.valtabex.android.common.entity.LatLng
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.pay.WxConfig
import com.valtabex.android.common.richtext.RichTextActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.lang.reflect.Proxy

class SharingTest : AppTest() {
    /**
     * A fresh host is launched before each test.
     */
    private lateinit var host: RichTextActivity
    private val app get() = RuntimeEnvironment.getApplication()

    /** The WeChat app: what it was asked to do. */
    private val sentToWeChat = mutableListOf<BaseReq>()
    /**
     * Every IWXAPI method answers true; only sendReq calls are kept, in order.
     */
    private val weChat = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
        if (method.name == "sendReq") sentToWeChat += args!![0] as BaseReq
        true
    } as IWXAPI

    @Before
    fun openHost() {
        // Launched with empty title and content extras.
        host = launch(RichTextActivity::class.java, Intent().putExtra("title", "").putExtra("content", ""))
    }

    private fun click(id: Int) {
        host.findViewById<View>(id).performClick()
        idle()
    }

    /** The user answers the permission request the screen made last with [result]. */
    private fun answerPermissions(result: Int) {
        val asked = shadowOf(host).lastRequestedPermission
        // Gives every permission in the request the same result.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
        idle()
    }

    @Test
    fun shareDialogSendsTheWebPageToWeChatAndQq() {
        // The app's own logo as a resource URI, so the thumbnail comes from inside the APK.
        val image = "android.resource://${host.packageName}/${R.mipmap.logo}"
        host.showShareDialog(weChat, "校园小厨", "新品", image, "https://m.example.com/shop/1", "商家端")
        click(R.id.wxShare)
        // The request may reach WeChat after the click returns, so the test polls for it.
        waitUntil { sentToWeChat.size == 1 }
        click(R.id.wxCircleShare)
        waitUntil { sentToWeChat.size == 2 }
        val requests = sentToWeChat.map { it as SendMessageToWX.Req }
        // The first button sends to a chat and the second to Moments, in the order clicked.
        assertEquals(listOf(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline), requests.map { it.scene })
        for (message in requests.map { it.message }) {
            assertEquals("校园小厨" to "新品", message.title to message.description)
            assertEquals("https://m.example.com/shop/1", (message.mediaObject as WXWebpageObject).webpageUrl)
            assertTrue(message.thumbData.isNotEmpty())
        }
        // The QQ app is not installed here, and the dialog's default listener says so.
        click(R.id.qqShare)
        assertEquals("QQ分享失败", lastToast())
        click(R.id.cancel)
        assertNull(host.findViewById(R.id.wxShare))
    }

    @Test
    fun payingAndLocatingGoThroughTheirHosts() {
        // Constructor arguments in field order: appId, partnerId, prepayId, nonceStr, timeStamp,
        // packageStr, sign.
        wechatPay(weChat, WxConfig("wx0000000000000000", "1391000", "wx_prepay_1", "nonce", "1700000000", "Sign=WXPay", "sig"))
        val pay = sentToWeChat.single() as PayReq
        // Each field must reach the PayReq field of the same name; packageStr goes to
        // packageValue.
        assertEquals(
            listOf("wx0000000000000000", "1391000", "wx_prepay_1", "nonce", "1700000000", "Sign=WXPay", "sig"),
            listOf(pay.appId, pay.partnerId, pay.prepayId, pay.nonceStr, pay.timeStamp, pay.packageValue, pay.sign)
        )
        // Alipay answers with a status other than 9000 (paid): ALI_PAY_ERROR is posted.
        val events = ComponentsTest.PostedEvents().also { EventBus.getDefault().register(it) }
        try {
            host.aliPay("app_id=2021000000000000&biz_content={\"out_trade_no\":\"1391000\"}")
            // The result event is posted after the call returns, so the test polls for it.
            waitUntil { events.states.isNotEmpty() }
            assertEquals(listOf(EventMessage.EventState.ALI_PAY_ERROR), events.states)
        } finally {
            // The default EventBus lasts for the whole JVM, so the subscriber is removed even when
            // an assertion fails.
            EventBus.getDefault().unregister(events)
        }

        // Location asks for both location permissions before AMap takes a fix (AMap's service gives none here).
        host.location { }
        val asked = shadowOf(host).lastRequestedPermission.requestedPermissions.toList()
        // Fine location comes before coarse in the request.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asked)
        answerPermissions(PackageManager.PERMISSION_GRANTED)
    }

    @Test
    fun navigationSendsBd09ToBaiduAndGcj02ToGaode() {
        // Worked by hand from the BD-09 rule for x = 116.404, y = 39.915 (x_pi = π·3000/180):
        // z = √(x²+y²) + 0.00002·sin(y·x_pi), θ = atan2(y, x) + 0.000003·cos(x·x_pi),
        // longitude = z·cos θ + 0.0065 = 116.410369, latitude = z·sin θ + 0.006 = 39.921337.
        val gcj = LatLng(longitude = 116.404, latitude = 39.915)
        val bd = toBD09(gcj)
        // Forward conversion matches the hand-worked values to 1e-6.
        assertArrayEquals(doubleArrayOf(116.410369, 39.921337), doubleArrayOf(bd.longitude, bd.latitude), 1e-6)
        val back = fromBD09(bd)
        // The round trip is checked only to 1e-5.
        assertArrayEquals(doubleArrayOf(116.404, 39.915), doubleArrayOf(back.longitude, back.latitude), 1e-5)

        host.startBaiduMapNavi(gcj, "校园小厨")
        val baidu = shadowOf(host).nextStartedActivity
        assertEquals("com.baidu.BaiduMap", baidu.`package`)
        // Baidu gets BD-09 coordinates, latitude before longitude, in driving mode; startsWith
        // lets extra parameters follow.
        val target = "bdapp://map/direction?destination=latlng:${bd.latitude},${bd.longitude}|name:校园小厨&mode=driving"
        assertTrue(baidu.dataString, baidu.dataString!!.startsWith(target))
        // With activity checks on, the start cannot resolve because Baidu Map is not installed,
        // and the next call ends in the toast below.
        shadowOf(app).checkActivities(true)
        host.startBaiduMapNavi(gcj, "校园小厨")
        assertEquals("您尚未安装百度地图app或app版本过低", lastToast())

        host.startGaoDeNavi(gcj, "校园小厨")
        // Without the Gaode package installed, only the toast is shown.
        assertEquals("请先下载安装高德地图客户端", lastToast())
        shadowOf(host.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        // Activity checks are turned off again so the start to the newly installed package goes
        // through.
        shadowOf(app).checkActivities(false)
        host.startGaoDeNavi(gcj, "校园小厨")
        val gaode = shadowOf(host).nextStartedActivity
        assertEquals("com.autonavi.minimap", gaode.`package`)
        // Gaode gets the GCJ-02 coordinates unconverted, with dev=0 and t=0.
        assertEquals("androidamap://route?sourceApplication=amap&dlat=39.915&dlon=116.404&dname=校园小厨&dev=0&t=0", gaode.dataString)
    }

    @Test
    fun viewIsSavedAsImageAndToTheAlbumOnceStorageIsAllowed() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val view = host.findViewById<View>(R.id.toolbar)
        // The file is named after the title passed in and saved in the external storage root.
        val file = File(Environment.getExternalStorageDirectory(), "二维码.png")
        var saved: String? = null
        host.viewSaveToImage("二维码", view) { saved = it }
        // After a denial neither the callback runs nor the file is written.
        answerPermissions(PackageManager.PERMISSION_DENIED)
        assertNull(saved)
        assertFalse(file.exists())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the permission already granted, the second call saves at once without a prompt.
        host.viewSaveToImage("二维码", view) { saved = it }
        assertEquals(file.absolutePath, saved)
        assertTrue(file.length() > 0)
        assertEquals("保存完成 -> ${file.absolutePath}", lastToast())
        var inAlbum = false
        host.viewSaveToPhoto(view) { inAlbum = true }
        assertTrue(inAlbum)
        // Exactly one insert goes to the external images table.
        val insert = shadowOf(host.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("示例应用", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }
}
