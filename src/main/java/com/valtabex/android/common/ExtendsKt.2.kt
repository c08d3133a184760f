package com.valtabex.android.common

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.valtabex.android.common.entity.LatLng
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.util.ArrayList
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import splitties.toast.toast

/**
 * This is π·3000/180, about 52.36. It scales the small sine and cosine wobble in both coordinate
 * conversions.
 */
private val x_pi = 3.14159265358979324 * 3000.0 / 180.0

@Throws(IOException::class)
fun getDownloadDirPath(): String {
    var file = File(Environment.getExternalStorageDirectory(), "qbs")
    if (!file.mkdirs()) {
        file.createNewFile()
    }
    return file.absolutePath
}

/**
 * 将字节长度换成一个字符串
 *
 * @param size byte
 */
fun byteToMB(size: Long): String {
    // Worked values: 1536 gives "1.5 KB", 150·1024 gives "150 KB", and 1.5·2³⁰ gives "1.5 GB".
    // Exactly 1024 stays "1024 B" because the KB test is strict. The decimal separator follows the
    // default locale.
    val KB = 1024L
    val MB = KB * KB
    val GB = KB * MB
    if (size >= GB) {
        return String.format("%.1f GB", size.toFloat() / GB)
    } else if (size >= MB) {
        val f = size.toFloat() / MB
        return String.format(if (f > 100) "%.0f MB" else "%.1f MB", f)
    } else if (size > KB) {
        val f = size.toFloat() / KB
        return String.format(if (f > 100) "%.0f KB" else "%.1f KB", f)
    } else {
        return String.format("%d B", size)
    }
}

fun Activity.closeSoftKeyInput() {
    if (currentFocus != null) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

fun Activity.showSoftKeyInput(editText: EditText) {
    // This only needs some view in focus, not necessarily editText.
    if (currentFocus != null) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }
}

/**
 * 切换软键盘
 */
fun Activity.toggleSoftInput() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun Fragment.toggleSoftInput() {
    // The activity!! calls throw if the fragment is not attached.
    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
}


fun Fragment.closeSoftKeyInput() {
    if (activity!!.currentFocus != null) {
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity!!.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}


/**
 * 去除尾部多余的0
 */
fun subZeroAndDot(s: String): String {
    var s = s
    // This only runs when a dot appears after the first character, so "100" keeps its zeros and
    // ".50" is returned unchanged.
    if (s.indexOf(".") > 0) {
        // This is anchored at the end, so all trailing zeros go: "12.500" becomes "12.5" and
        // "3.00" becomes "3." before the next line strips the dot.
        s = s.replace("0+?$".toRegex(), "")//去掉多余的0
        s = s.replace("[.]$".toRegex(), "")//如最后一位是.则去掉
    }
    return s
}

@Suppress("UNCHECKED_CAST")
fun <T> getEmptyList(): List<T> {
    // Each call returns a new mutable list, so callers never share one instance.
    return ArrayList()
}

fun getX_pi(): Double {
    return x_pi
}

/**
 * 　　* 高德(gcj-02)坐标转换成百度(bd-09)坐标
 * <p>
 * <p>
 * 　　* @param gg 高德(gcj-02)坐标点
 * <p>
 */
fun toBD09(gg: LatLng): LatLng {
    val x: Double
    val y: Double
    val z: Double
    val theta: Double
    x = gg.longitude
    y = gg.latitude
    // The offsets 0.00002 and 0.000003 and the shifts 0.006 and 0.0065 must match those in
    // fromBD09, which subtracts them in reverse order, so that a round trip lands close to the
    // starting point.
    z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi)
    theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi)
    // The first argument gets the sin term plus 0.006, the same 0.006 that fromBD09 takes off
    // latitude, and the second gets the cos term plus 0.0065, taken off longitude.
    return LatLng(z * Math.sin(theta) + 0.006,  z * Math.cos(theta) + 0.0065)
}

//百度偏移量计算（百度转高德用）
fun fromBD09(bd: LatLng): LatLng {
    val x: Double
    val y: Double
    val z: Double
    val theta: Double
    x = bd.longitude - 0.0065
    y = bd.latitude - 0.006
    z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi)
    theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi)
    return LatLng(z * Math.sin(theta), z * Math.cos(theta))
}

/**
 * 调起百度地图客户端
 *
 * @param endPoint_ 终点经纬度
 * @param endName   终点名称
 */
fun Activity.startBaiduMapNavi(endPoint_: LatLng, endName: String) {
    try {
        // The Baidu URI takes bd-09 coordinates written as "lat,lng", so the gcj-02 point is
        // converted first.
        val point_ = toBD09(endPoint_)
        val endPoint = point_.latitude.toString() + "," + point_.longitude
        // The name is concatenated into the URI unescaped, and a string that cannot be parsed ends
        // up in the URISyntaxException branch below.
        val intent = Intent.getIntent(
            "intent://map/direction?" +
                    "destination=latlng:" + endPoint +//终点
                    "|name:" + endName +         //终点名称
                    "&mode=driving&" +          //导航路线方式
                    "src=某某公司#Intent;" +
                    "scheme=bdapp;package=com.baidu.BaiduMap;end"
        )
        startActivity(intent) //启动调用
    } catch (e: URISyntaxException) {
        e.printStackTrace()
        toast("地址解析错误")
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        toast("您尚未安装百度地图app或app版本过低")
    }
}

/**
 * 调起百度地图客户端
 *
 * @param starPoint_ 起点经纬度
 * @param endPoint_  终点经纬度
 * @param startName  起点名称
 * @param endName    终点名称
 */
fun Activity.startBaiduMapNavi(starPoint_: LatLng, endPoint_: LatLng, startName: String, endName: String) {
    try {
        // Both endpoints are converted. This overload asks for transit routing, while the
        // single-point one asks for driving.
        var start = toBD09(starPoint_)
        val startPoint = start.latitude.toString() + "," + start.longitude
        var end = toBD09(endPoint_)
        val endPoint = end.latitude.toString() + "," + end.longitude
        val intent = Intent.getIntent(
            "intent://map/direction?" +
                    "origin=latlng:" + startPoint + "|name:" + startName + "&" +   //起点
                    "destination=latlng:" + endPoint + "|name:" + endName + "&" +         //终点名称
                    "mode=transit&" +          //导航路线方式
                    "src=某某公司#Intent;" +
                    "scheme=bdapp;package=com.baidu.BaiduMap;end"
        )
        startActivity(intent) //启动调用
    } catch (e: URISyntaxException) {
        e.printStackTrace()
        toast("地址解析错误")
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        toast("您尚未安装百度地图app或app版本过低")
    }
}


/**
 * 检测应用是否安装
 */
fun Context.isInstalled(packageName: String): Boolean {
    // This scans every installed package linearly and returns false when none has an equal name.
    val packageInfos: List<PackageInfo> = packageManager.getInstalledPackages(0)
    if (packageInfos != null) {
        for (i in packageInfos.indices) {
            val pn: String = packageInfos[i].packageName
            if (pn == packageName) {
                return true
            }
        }
    }
    return false
}



/**
 * 调起高德地图客户端
 *
 * @param endPoint 终点经纬度 示例：39.92848272,116.39560823
 * @param endName  终点名称
 */
fun Activity.startGaoDeNavi(endPoint: LatLng, endName: String) {
    if (!isInstalled("com.autonavi.minimap")) {
        Toast.makeText(this, "请先下载安装高德地图客户端", Toast.LENGTH_SHORT).show()
        return
    }
    // The Gaode URI gets the coordinates exactly as passed, with no bd-09 conversion. Only the
    // installed check guards startActivity, since there is no try.
    val stringBuffer: StringBuffer = StringBuffer("androidamap://route?sourceApplication=").append("amap")

    //终点信息
    stringBuffer.append("&dlat=").append(endPoint.latitude)
        .append("&dlon=").append(endPoint.longitude)
        .append("&dname=").append(endName)

        .append("&dev=").append(0)
        .append("&t=").append(0)

    val intent = Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()))
    intent.setPackage("com.autonavi.minimap")
    startActivity(intent)
}

/**
 * 调起高德地图客户端
 *
 * @param startPoint 起点经纬度 示例：39.92848272,116.39560823
 * @param endPoint   终点经纬度 示例：39.92848272,116.39560823
 * @param startName  起点名称
 * @param endName    终点名称
 */
fun Activity.startGaoDeNavi(
    startPoint: LatLng, endPoint: LatLng,
    startName: String, endName: String
) {
    if (!isInstalled("com.autonavi.minimap")) {
        Toast.makeText(this, "请先下载安装高德地图客户端", Toast.LENGTH_SHORT).show()
        return
    }
    val stringBuffer: StringBuffer = StringBuffer("androidamap://route?sourceApplication=").append("amap")

    //起点信息
    stringBuffer.append("&slat=").append(startPoint.latitude)
        .append("&slon=").append(startPoint.longitude)
        //终点信息
        .append("&dlat=").append(endPoint.latitude)
        .append("&dlon=").append(endPoint.longitude)
        .append("&sname=").append(startName)//起点名称
        .append("&dname=").append(endName) //终点名称
        .append("&dev=").append(0)
        .append("&t=").append(0)

    val intent = Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()))
    intent.setPackage("com.autonavi.minimap")
    startActivity(intent)
}

fun Activity.showShareDialog(
    iwxapi: IWXAPI? = null,
    title:String="",
    description:String="",
    imgUrl:String="",
    webpageUrl:String="",
    appName:String="",
    qqListener: () -> IUiListener = {
        object : IUiListener {
            override fun onComplete(response: Any?) {
                toast("QQ分享成功")
            }

            override fun onCancel() {
                toast("QQ分享取消")
            }

            override fun onError(e: UiError) {
                toast("QQ分享失败")
            }

        }
    }

) {
    // The layout must contain wxShare, wxCircleShare, qqShare, qzoneShare and cancel. Only cancel
    // dismisses the dialog on click.
    AnyLayer.dialog(this)
        .contentView(R.layout.dialog_share_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(ShareDialogAnimator())
        .onClick(WxShareClickListener(this, iwxapi,title,description,imgUrl,webpageUrl), R.id.wxShare)
        .onClick(WxCircleShareClickListener(this, iwxapi,title,description,imgUrl,webpageUrl), R.id.wxCircleShare)
        .onClick(QqShareClickListener(this,title,description,imgUrl,webpageUrl,appName,qqListener), R.id.qqShare)
        .onClick(QzoneShareClickListener(this,title,description,imgUrl,webpageUrl,appName,qqListener), R.id.qzoneShare)
        .onClickToDismiss(R.id.cancel)
    .show()
}

private class WxShareClickListener(
    val context:Activity,
    val iwxapi: IWXAPI?,
    val title:String="",
    val description:String="",
    val imgUrl:String="",
    val webpageUrl:String="") : Layer.OnClickListener {
    override fun onClick(layer: Layer, v: View) {
        // The image is downloaded before anything is shared. With a null iwxapi the load still
        // runs and nothing is shared.
        GlideApp.with(context).asBitmap().load(imgUrl).into(object : SimpleTarget<Bitmap?>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap?>?
            ) {
                if (iwxapi != null) {
                    ShareUtil.shareToWxFriend(
                        iwxapi,
                        resource,
                        title,
                        description,
                        webpageUrl
                    )
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                context.toast("分享内容错误，请重新分享")
            }

        })
    }

}

private class WxCircleShareClickListener(
    val context:Activity,
    val iwxapi: IWXAPI?,
    val title:String="",
    val description:String="",
    val imgUrl:String="",
    val webpageUrl:String="") : Layer.OnClickListener {
    override fun onClick(layer: Layer, v: View) {
        // Here a null iwxapi skips the image load entirely.
        if (iwxapi != null) {
            GlideApp.with(context).asBitmap().load(imgUrl).into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    if (iwxapi != null) {
                        ShareUtil.shareToWxFriendGroup(
                            iwxapi,
                            resource,
                            title,
                            description,
                            webpageUrl
                        )
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    context.toast("分享内容错误，请重新分享")
                }

            })
        }
    }

}


private class QqShareClickListener(
    val context:Activity,
    val title:String="",
    val description:String="",
    val imgUrl:String="",
    val webpageUrl:String="",
    val appName:String="",
    val qqListener: () -> IUiListener) : Layer.OnClickListener {
    override fun onClick(layer: Layer, v: View) {
        ShareUtil.shareWebToQQ(
            context,
            title,
            description,
            webpageUrl,
            imgUrl,
            appName,
            qqListener()
        )
    }

}

private class QzoneShareClickListener(
    val context:Activity,
    val title:String="",
    val description:String="",
    val imgUrl:String="",
    val webpageUrl:String="",
    val appName:String="",
    val qqListener: () -> IUiListener) : Layer.OnClickListener {
    override fun onClick(layer: Layer, v: View) {
        ShareUtil.shareWebToQzone(
            context,
            title,
            description,
            webpageUrl,
            imgUrl,
            appName,
             qqListener()
        )
    }

}

/**
 * 底层菜单的动画.
 */
private class ShareDialogAnimator : Layer.AnimatorCreator {
    override fun createInAnimator(target: View): Animator {
        // This slides up by the view's own measured height, so the view must already be measured,
        // or the distance is 0.
        return ObjectAnimator.ofFloat(target, "translationY", target.measuredHeight.toFloat(), 0f)
    }

    override fun createOutAnimator(target: View): Animator {
        return ObjectAnimator.ofFloat(target, "translationY", 0f, target.measuredHeight.toFloat())
    }
}


fun Context.getSpValue(name: String, key: String, default_value: String): String {
    val sharedPreferences = getSharedPreferences(name, Context.MODE_PRIVATE)
    // getString falls back to default_value when the key is missing, so with a non-null default
    // the result is non-null.
    return sharedPreferences.getString(key, default_value)!!
}

fun Context.saveSpValue(name: String, key: String, value: String) {
    val sharedPreferences = getSharedPreferences(name, Context.MODE_PRIVATE)
    // commit writes synchronously on the calling thread, and its success flag is ignored.
    sharedPreferences.edit().putString(key, value).commit()
}

fun ByteArray.getHexString(): String {       // UByte 2Hex
    val  ss = StringBuilder()
    for (b in this) {
        ss.append("${Integer.toHexString(b.toInt())} ".replace("ff","")).apply {
            if (size ==2) {
                append(" ")
            }
        }
    }
    return  ss.toString()
}
