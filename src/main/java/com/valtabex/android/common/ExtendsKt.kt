/*
 * Gathers the app's shared helpers as top-level and extension functions. They cover starting
 * activities and services with extras, showing the loading indicator and AnyLayer dialogs and
 * popups, and caching values. They also build OkHttp multipart and JSON bodies, format dates and
 * sizes, check phone and ID numbers, convert map coordinates and open map apps, and start Alipay
 * and WeChat payments and WeChat or QQ shares. The state these helpers touch lives in
 * MProgressDialog's progress dialog, the default EventBus, SharedPreferences and SDK objects built
 * per call. Every share path runs the same way: a dialog binds one listener per button, and each
 * listener loads the image with Glide (WeChat) or fills a Bundle (QQ) before calling the SDK.
 */
package com.valtabex.android.common

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.alipay.sdk.app.PayTask
import com.valtabex.android.common.pay.PayResult
import com.valtabex.android.common.pay.WxConfig
import com.valtabex.android.common.utils.DayUtils
import com.valtabex.android.common.utils.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.maning.mndialoglibrary.MProgressDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.valtabex.android.common.entity.LatLng
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import java.io.IOException
import java.net.URISyntaxException
import java.util.ArrayList
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import splitties.toast.toast
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tencent.connect.share.QQShare
import com.tencent.tauth.Tencent
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.utils.WxUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.ByteArrayOutputStream
import splitties.toast.createToast
import kotlinx.coroutines.CoroutineExceptionHandler
import splitties.init.appCtx
import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Build
import android.provider.MediaStore
import android.view.WindowManager
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.gson.DateDeserializer
import com.google.gson.GsonBuilder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.functions.Consumer
import java.io.FileOutputStream
import java.text.ParseException
import java.util.Locale
import java.util.regex.Pattern
import okhttp3.logging.HttpLoggingInterceptor
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import com.valtabex.android.common.base.BaseActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.entity.SimpleSectionEntity
import com.google.android.flexbox.FlexboxLayoutManager
import com.gyf.immersionbar.ImmersionBar
import per.goweii.anylayer.AnimatorHelper

/**
 * 跳转页面
 *  @param vararg params 携带的参数
 */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any>) {
    // Hands the reified class and the extra pairs to Internals, which builds and starts the
    // intent; the reified type parameter is why the function has to be inline.
    Internals.internalStartActivity(this, T::class.java, params)
}

/**
 * Uses the host activity as the context; the !! throws a NullPointerException when the fragment is
 * not attached.
 */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any>) {
    Internals.internalStartActivity(this.activity!!, T::class.java, params)
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any>) {
    // The result comes back to this activity's onActivityResult under requestCode.
    Internals.internalStartActivityForResult(this, T::class.java, requestCode, params)
}

inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any>) {
    // Calls the fragment's own startActivityForResult, so the result is delivered to this
    // fragment; only the intent is built against the attached activity.
    this.startActivityForResult(Internals.createIntent(this.activity!!, T::class.java, params), requestCode)
}


inline fun <reified T : Service> Context.startService(vararg params: Pair<String, Any>) {
    // Starts service T with the pairs as extras, through Internals.
    Internals.internalStartService(this, T::class.java, params)
}

inline fun <reified T : Service> Fragment.startService(vararg params: Pair<String, Any>) {
    Internals.internalStartService(this.activity!!, T::class.java, params)
}

/**
 * Builds the intent without starting it; unlike the launchers above, the pair values may be null
 * here.
 */
inline fun <reified T> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        Internals.createIntent(this, T::class.java, params)

inline fun <reified T> Fragment.intentFor(vararg params: Pair<String, Any?>): Intent =
        Internals.createIntent(this.activity!!, T::class.java, params)


fun loge(msg: String) {
    // Every message goes out at error level under the fixed tag "TAG", so all helper logs, the
    // Alipay result among them, can be filtered by that one tag.
    Log.e("TAG", msg)
}

/**
 * 加载中
 * @param show 显示或隐藏
 */
@JvmSynthetic
fun Context.loading(show: Boolean) {
    // showProgress needs a context but dismissProgress takes none, so a dialog shown from one
    // screen can be closed from any other.
    if (show) MProgressDialog.showProgress(this)
    else MProgressDialog.dismissProgress()
}

@JvmSynthetic
fun Context.loading(show: Boolean, msg:String) {
    // Same as the one-argument version, with msg shown as the loading text.
    if (show) MProgressDialog.showProgress(this,msg)
    else MProgressDialog.dismissProgress()
}

/**
 * Handler of the view models' calls: a call that fails (no network, no reply, an unreadable reply)
 * hides the loading indicator and, when no reply came, says so, instead of crashing the app.
 */
val requestErrorHandler = CoroutineExceptionHandler { _, e ->
    appCtx.loading(false)
    if (e is IOException) appCtx.toast("网络请求失败，请稍后重试")
}
/**
 * 本地缓存
 * @param key,value
 */
@JvmSynthetic
fun Context.localCache(key: String, value: Any) {
    // Stores through SPUtils; read the value back with getLocalCache under the same key.
    SPUtils.put(this, key, value)
}

/**
 * 取出本地缓存
 * @param key,defaultValue
 */
@JvmSynthetic
fun <T> Context.getLocalCache(key: String, defaultValue: T): T {
    // The cast to T is unchecked because of type erasure. If the stored value has another type,
    // the ClassCastException appears later, where the caller uses the result, so pass a
    // defaultValue of the stored type.
    return SPUtils.get(this, key, defaultValue) as T
}

/***
 * file转MultipartBody.Part
 */
@JvmSynthetic
fun fileToMultipartBodyPart(file: File): MultipartBody.Part {
    // Every part goes out under the form field name "file", carrying the file's own name and a
    // multipart/form-data type; the file is read when OkHttp writes the body, not here.
    return MultipartBody.Part.createFormData(
            "file", file.name, file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
    )
}


@JvmSynthetic
fun filesToMultipartBodyParts(list: List<Any>): List<MultipartBody.Part> {
    // Each element must be a String path; any other type throws ClassCastException here.
    val files = list.map { File(it as String) }
    return files.map { fileToMultipartBodyPart(it) }
}
@JvmSynthetic
fun uriToMultipartBodyParts(uri: Uri): MultipartBody.Part {
    // Only the URI's path is used, so this suits file: URIs; a null path turns into the text
    // "null" through toString.
    return fileToMultipartBodyPart(File(uri.path.toString()))
}

@JvmSynthetic
fun photoToMultipartBodyParts(photo: Photo): MultipartBody.Part {
    // Unlike photosToMultipartBodyParts, the part's file name is photo.name, not the name of the
    // file on disk.
    return MultipartBody.Part.createFormData(
            "file", photo.name, File(photo.path).asRequestBody("multipart/form-data".toMediaTypeOrNull())
    )
}


@JvmSynthetic
fun photosToMultipartBodyParts(list: List<Photo>): List<MultipartBody.Part> {
    // File names come from the paths through fileToMultipartBodyPart, not from Photo.name.
    val files = list.map { File(it.path) }
    return files.map { fileToMultipartBodyPart(it) }
}

/**
 * any转化为RequestBody
 */
@JvmSynthetic
fun toRequestBody(any: Any): RequestBody {
    // Serializes with toJson and sends the result as UTF-8 JSON; for example, a map of "id" to 3
    // becomes {"id":3}.
    return toJson(any).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
}

@JvmSynthetic
fun toJson(any: Any): String {
    // A new Gson with default settings is built on each call, so no custom Date adapter applies;
    // getDateFormatGson returns one that has it.
    return Gson().toJson(any)
}
/**
 * 字符串转日期
 */
@JvmSynthetic
fun getDateByString(time: String): Date? {

    // Parses in the device's default time zone and throws ParseException on text that does not
    // follow this pattern; a new SimpleDateFormat per call keeps the function usable from any
    // thread, since that class is not thread-safe.
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
}

/**
 * 日期转字符串
 */
@JvmSynthetic
fun getDateOfDay(date: Date):String{
    // Formats in the default time zone, so the day is the local day of the given instant.
    return SimpleDateFormat("yyyy-MM-dd").format(date)
}

/**
 * 通过时间得到简短表示
 */
@JvmSynthetic
fun getShortTime(time: String): String {
    val mill = Calendar.getInstance().timeInMillis // 当前毫秒数

    // A time that does not match getDateByString's pattern throws ParseException instead of
    // reaching the empty-string return.
    val date: Date? = getDateByString(time)
    if (date != null) {

        // Difference in whole seconds; a time in the future gives a negative value, which falls
        // through to "1秒前".
        val diff = (mill - date.time) / 1000// 计算时间差

        // The largest unit that fits wins, with integer division. For example, 5400 s is over
        // 3600, so 5400 / 3600 gives "1小时前". Years count as 365 days, and differences of 0 or 1
        // second give "1秒前".
        return if (diff > 365L * 24 * 60 * 60) (diff / (365 * 24 * 60 * 60)).toString() + "年前"
        else if (diff > 24 * 60 * 60) (diff / (24 * 60 * 60)).toString() + "天前"
        else if (diff > 60 * 60) (diff / (60 * 60)).toString() + "小时前"
        else if (diff > 60) (diff / 60).toString() + "分前"
        else if (diff > 1) diff.toString() + "秒前"
        else "1秒前"
    }
    // Reached only when parse returns null without throwing.
    return ""
}
@JvmSynthetic
fun getTimer(seconds: Int): String {
    // Treats seconds as a duration from the epoch and formats it in GMT, so no time-zone offset is
    // added: 3725 gives "01:02:05". The hour wraps after a day, so 90000 gives "01:00:00".
    val date = Date(seconds * 1000L)
    val formatter = SimpleDateFormat("HH:mm:ss")

    formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
    return formatter.format(date)
}
@JvmSynthetic
fun getTimerList(seconds: Int): List<String>  {
    val date = Date(seconds * 1000L)
    val formatter = SimpleDateFormat("HH:mm:ss")

    formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
    val result = formatter.format(date)
    // Same formatting as getTimer, split into hours, minutes and seconds; for example, 3725 gives
    // ["01", "02", "05"].
    return result.split(":")

}

/**
 * 获取从今天到到指定时间的剩余时间
 */
fun getTheRemainingTime(date:String): Int {
      val formatter = SimpleDateFormat("yyyy-MM-dd")
      val parsedDate = formatter.parse(date)
     // The date is parsed at local midnight, so the result is the seconds from now to that
     // midnight. At 20:00 on the day before, it is 14400; dates already past give negative values.
     return ((parsedDate.time - System.currentTimeMillis())/1000).toInt()

}
@JvmSynthetic
fun getArrayTime(seconds: Int): List<String> {
    val date = Date(seconds * 1000L)
    val formatter = SimpleDateFormat("HH:mm:ss")

    formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
    val result = formatter.format(date)
    // Same output as getTimerList; for example, 59 gives ["00", "00", "59"].
    return result.split(":")
}
@JvmSynthetic
fun compareTime(date: String): Int {
    val calendar = Calendar.getInstance()
    val now = Date(System.currentTimeMillis())
    calendar.time = now
    val otherCalendar = Calendar.getInstance()
    // The text is parsed with DayUtils' format, so date must match that pattern or parse throws
    // ParseException.
    val format = DayUtils.getDateFormat()
    val otherDate = format.parse(date)
    otherCalendar.time = otherDate
    // Only dates in the current calendar year are compared; every other year returns -1.
    val sameYear = otherCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
    if (sameYear) {
        // Signed day-of-year difference: tomorrow gives 1, today 0 and two days ago -2.
        val day =  otherCalendar.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR)
        return day
    } else {
        return -1
    }

}
@JvmSynthetic
fun getTimeMinute(): String {

    val currentTime =  Date(System.currentTimeMillis())
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
    // Current local time to the minute, in the same pattern that compareTwoTime parses.
    return formatter.format(currentTime)
}

@JvmSynthetic
fun loadImage(url: Any?, view: ImageView) {
    // centerCrop fills the view and cuts off the overflow; the placeholder shows while loading and
    // again on error.
    val options = RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.ic_placeholder)
            .error(R.mipmap.ic_placeholder)
    // A null url is replaced by an empty string before loading.
    Glide.with(view.context).load(url ?: "").apply(options).into(view)
}
@JvmSynthetic
fun loadImagef(url: Any?, view: ImageView) {
    val options = RequestOptions()
            .fitCenter()
            .placeholder(R.mipmap.ic_placeholder)
            .error(R.mipmap.ic_placeholder)
    // fitCenter shows the whole image inside the view; a null url is passed to Glide as is.
    Glide.with(view.context).load(url).apply(options).into(view)
}
@JvmSynthetic
fun loadImage(url: Any?,defaultImage:Int, view: ImageView) {
    val options = RequestOptions()
            .centerCrop()
            .placeholder(defaultImage)
            .error(defaultImage)
    // Same as the two-argument loadImage, with a caller-chosen resource as placeholder and error
    // image.
    Glide.with(view.context).load(url).apply(options).into(view)
}

/**
 * Transaction id for WeChat requests: the type followed by the current milliseconds, for example
 * "img" and then the millis. Two calls in the same millisecond produce the same id.
 */
@JvmSynthetic
private fun buildTransaction(type: String?) = type + System.currentTimeMillis()




/**
 * 调起微信
 */
@JvmSynthetic
fun wechatPay(iwxapi: IWXAPI, data: WxConfig) {

    // Copies the server-signed order fields one to one; nothing is signed or checked here, and
    // this call does not return the payment result.
    val req = PayReq()
    req.appId = data.appId
    req.partnerId = data.partnerId
    req.prepayId = data.prepayId
    req.nonceStr = data.nonceStr
    req.timeStamp = data.timeStamp
    req.packageValue = data.packageStr
    req.sign = data.sign
    iwxapi.sendReq(req)//发起支付
}




/**
 * Runs Alipay's blocking payV2 on an io thread and delivers true (status "9000") or false to
 * AliPayConsumer on the main thread. An exception in the task also reaches AliPayConsumer as
 * false. Disposing the returned Disposable stops that delivery.
 */
@JvmSynthetic
fun Activity.aliPay(orderInfo: String): Disposable {
    return Observable.create<Boolean> { emitter ->
        val alipay = PayTask(this)
        // payV2 blocks until the payment flow ends, which is why subscribeOn(Schedulers.io())
        // keeps it off the main thread.
        val result = alipay.payV2(orderInfo, true)
        val payResult = PayResult(result)

        /**
         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
         */
        val resultInfo = payResult.result
        val resultStatus = payResult.resultStatus

        loge("支付宝支付: $resultInfo, $resultStatus")

        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
        if (TextUtils.equals(resultStatus, "9000")) {
            //支付成功
            emitter.onNext(true)


        } else {
            //支付失败
            emitter.onNext(false)
        }
    }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AliPayConsumer, { AliPayConsumer.accept(false) })
}

@JvmSynthetic
fun Context.callPhone(phone:String){
    // 跳转到拨号界面，同时传递电话号码
    val dialIntent = Intent(Intent.ACTION_DIAL)
    // NEW_TASK lets a non-activity context, such as the application, open the dialer. ACTION_DIAL
    // only fills in the number and needs no call permission.
    dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    dialIntent.data = Uri.parse("tel:$phone")
    startActivity(dialIntent)
}

@JvmSynthetic
fun doubleScale2(value:Double):Double{
    // The double passes through its decimal string first, so rounding sees the written value. For
    // example, 2.675 becomes "2.675" and rounds HALF_UP to 2.68, while BigDecimal(2.675) would
    // hold a slightly smaller binary value and give 2.67.
    return  BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()
}
@JvmSynthetic
fun isMobileNO(mobiles: String): Boolean {
    // The whole string must match: 11 digits, a leading 1, then one of 3, 5, 6, 7, 8 or 9. For
    // example, "13800000000" passes, while "12800000000" or a 12-digit string fails. An empty
    // string returns false before the regex runs.
    return if (TextUtils.isEmpty(mobiles)) false else Regex("[1][356789]\\d{9}").matches(mobiles)

}

@JvmSynthetic
fun isEventRegistered(any: Any): Boolean {
    // Lets callers check first, since EventBus throws when the same subscriber registers twice.
    return EventBus.getDefault().isRegistered(any)
}

private val x_pi = 3.14159265358979324 * 3000.0 / 180.0

@Throws(IOException::class)
fun getDownloadDirPath(): String {
    // mkdirs returns false both when the folder already exists and when it cannot be made.
    // createNewFile then does nothing if anything already exists at the path, and may throw
    // IOException otherwise. The absolute path is returned either way.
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
    // Binary units: 1 KB = 1024 B, 1 MB = 1024 KB, 1 GB = 1024 MB.
    val KB = 1024L
    val MB = KB * KB
    val GB = KB * MB
    // For example, 1536 gives "1.5 KB", and 157286400 gives "150 MB", since values over 100 drop
    // the decimal. 1024 gives "1024 B", because the KB branch needs strictly more than 1024.
    // String.format uses the default locale for the decimal sign.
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
    // Hiding needs the focused view's window token, so with nothing focused the call is skipped.
    if (currentFocus != null) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

fun Activity.showSoftKeyInput(editText: EditText) {
    // Shows the keyboard for editText only if some view in the activity already has focus;
    // editText itself must hold focus for the request to take effect.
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
    // Hides the keyboard if it is shown and shows it otherwise, acting on the window's current
    // focus.
    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun Fragment.toggleSoftInput() {
    // Same as the activity version, through the host activity; the !! throws when the fragment is
    // detached.
    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
}


fun Fragment.closeSoftKeyInput() {
    // Same as the activity version, read through the host activity each time.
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
    // Only strings with a dot after the first character are trimmed. For example, "12.500" becomes
    // "12.5" and "3.00" becomes "3", while "100" and ".50" stay as they are.
    if (s.indexOf(".") > 0) {
        // The lazy quantifier still has to reach the end anchor, so every trailing zero is removed
        // in one pass.
        s = s.replace("0+?$".toRegex(), "")//去掉多余的0
        s = s.replace("[.]$".toRegex(), "")//如最后一位是.则去掉
    }
    return s
}

@Suppress("UNCHECKED_CAST")
fun <T> getEmptyList(): List<T> {
    // Each call returns a new, empty, mutable ArrayList typed as List.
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
    // Longitude is taken as x and latitude as y. The point moves to polar form, its radius and
    // angle are each nudged by a term that depends on the other coordinate, and it is turned back
    // with fixed offsets added.
    x = gg.longitude
    y = gg.latitude
    z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi)
    theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi)
    // The first LatLng argument comes from the sine (latitude side) and the second from the cosine
    // (longitude side), the same order fromBD09 uses.
    return LatLng(z * Math.sin(theta) + 0.006,  z * Math.cos(theta) + 0.0065)
}

//百度偏移量计算（百度转高德用）
fun fromBD09(bd: LatLng): LatLng {
    val x: Double
    val y: Double
    val z: Double
    val theta: Double
    // Runs toBD09's steps in reverse: the fixed offsets come off first, then the polar nudges
    // apply with flipped signs. The result is therefore close to the original point but not
    // exactly equal to it.
    x = bd.longitude - 0.0065
    y = bd.latitude - 0.006
    z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi)
    theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi)
    return LatLng(z * Math.sin(theta), z * Math.cos(theta))
}

/**
 * 调起百度地图客户端
 *
 * @param endLatLng 终点经纬度
 * @param endName   终点名称
 */
fun Activity.startBaiduMapNavi(endLatLng: LatLng, endName: String) {
    try {
        // The destination goes through toBD09 first, and the URI takes it as "latitude,longitude".
        val bdEnd = toBD09(endLatLng)
        val endPoint = bdEnd.latitude.toString() + "," + bdEnd.longitude
        // Intent.getIntent parses the intent: URI, target package included, and throws
        // URISyntaxException when the assembled string is malformed.
        val intent = Intent.getIntent(
            "intent://map/direction?" +
                    "destination=latlng:" + endPoint +//终点
                    "|name:" + endName +         //终点名称
                    "&mode=driving&" +          //导航路线方式
                    "src=某某公司#Intent;" +
                    "scheme=bdapp;package=com.baidu.BaiduMap;end"
        )
        // ActivityNotFoundException means no installed app handles the intent; both failures end
        // in a toast rather than a crash.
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
 * @param startLatLng 起点经纬度
 * @param endLatLng   终点经纬度
 * @param startName   起点名称
 * @param endName     终点名称
 */
fun Activity.startBaiduMapNavi(startLatLng: LatLng, endLatLng: LatLng, startName: String, endName: String) {
    try {
        // Both points go through toBD09. This variant asks for a transit route, while the
        // one-point variant asks for driving.
        val bdStart = toBD09(startLatLng)
        val startPoint = bdStart.latitude.toString() + "," + bdStart.longitude
        val bdEnd = toBD09(endLatLng)
        val endPoint = bdEnd.latitude.toString() + "," + bdEnd.longitude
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
    // Linear scan of the installed packages; on newer Android versions the list holds only
    // packages visible to this app.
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
    // Checks for the app first and shows a toast instead of letting startActivity throw
    // ActivityNotFoundException.
    if (!isInstalled("com.autonavi.minimap")) {
        Toast.makeText(this, "请先下载安装高德地图客户端", Toast.LENGTH_SHORT).show()
        return
    }
    // Coordinates are passed as given, without the toBD09 step the Baidu Map helpers use.
    val stringBuffer: StringBuffer = StringBuffer("androidamap://route?sourceApplication=").append("amap")

    //终点信息
    stringBuffer.append("&dlat=").append(endPoint.latitude)
        .append("&dlon=").append(endPoint.longitude)
        .append("&dname=").append(endName)

        .append("&dev=").append(0)
        .append("&t=").append(0)

    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()))
    // setPackage sends the view intent only to that app.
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
    // Same install check and URI as the one-point version, with the start coordinates and name
    // added.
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

    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()))
    intent.setPackage("com.autonavi.minimap")
    startActivity(intent)
}

/**
 * Click handler for the WeChat chat button. It loads imgUrl as a bitmap, then passes it with the
 * texts to ShareUtil as a friend share.
 */
private class WxShareListener(
    val context:Activity,
    val iwxapi: IWXAPI?,
    val title:String="",
    val description:String="",
    val imgUrl:String="",
    val webpageUrl:String="") : Layer.OnClickListener {
    override fun onClick(layer: Layer, v: View) {
        // Loading starts even when iwxapi is null; the null check only stops the share once the
        // bitmap has arrived. Glide ties the load to context, so the load is dropped if the
        // activity is destroyed first.
        Glide.with(context).asBitmap().load(imgUrl).into(object : SimpleTarget<Bitmap?>() {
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
                // Every image load failure ends in this toast, and nothing is shared.
                context.toast("分享内容错误，请重新分享")
            }

        })
    }

}

/**
 * Same as WxShareListener, but for the timeline. It checks iwxapi before loading, so without it
 * nothing happens at all.
 */
private class WxCircleShareListener(
    val context:Activity,
    val iwxapi: IWXAPI?,
    val title:String="",
    val description:String="",
    val imgUrl:String="",
    val webpageUrl:String="") : Layer.OnClickListener {
    override fun onClick(layer: Layer, v: View) {
        if (iwxapi != null) {
            Glide.with(context).asBitmap().load(imgUrl).into(object : SimpleTarget<Bitmap?>() {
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


/**
 * Click handler for the QQ button. qqListener is invoked on each click, so every share gets a
 * fresh IUiListener.
 */
private class QqShareListener(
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

/**
 * Same as QqShareListener, but the share goes to Qzone through ShareUtil.
 */
private class QzoneShareListener(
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
        // Starts one view height below its final place and slides up; createOutAnimator runs the
        // reverse.
        return ObjectAnimator.ofFloat(target, "translationY", target.measuredHeight.toFloat(), 0f)
    }

    override fun createOutAnimator(target: View): Animator {
        return ObjectAnimator.ofFloat(target, "translationY", 0f, target.measuredHeight.toFloat())
    }
}


fun Context.getSpValue(name: String, key: String, defaultValue: String): String {
    val sharedPreferences = getSharedPreferences(name, Context.MODE_PRIVATE)
    // getString falls back to defaultValue when the key is missing, so with a non-null default
    // the result is non-null.
    return sharedPreferences.getString(key, defaultValue)!!
}

fun Context.saveSpValue(name: String, key: String, value: String) {
    val sharedPreferences = getSharedPreferences(name, Context.MODE_PRIVATE)
    // commit writes synchronously, and its success flag is ignored.
    sharedPreferences.edit().putString(key, value).commit()
}

fun ByteArray.getHexString(): String {       // UByte 2Hex
    val hex = StringBuilder()
    for (b in this) {
        // Each byte is masked to 0..255 and written as lowercase hex without padding, followed by
        // a space. size here is the byte array's length, so a second space follows each byte only
        // when the array holds exactly two bytes: [0x0A, 0xFF] gives "a  ff  ".
        hex.append("${Integer.toHexString(b.toInt() and 0xff)} ").apply {
            if (size ==2) {
                append(" ")
            }
        }
    }
    return hex.toString()
}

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
    // Bottom sheet with four share buttons, each bound to its own listener, plus cancel to
    // dismiss. Every listener gets the same texts and image, so one call describes one share for
    // all four targets.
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
            /**
             * The default listener shows toasts through activity?, so a result that arrives after
             * the fragment detaches shows nothing.
             */
            override fun onComplete(p0: Any?) {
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
    // The dialog uses the host activity, and so do the share listeners.
    AnyLayer.dialog(activity)
        .contentView(R.layout.dialog_share_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(ShareDialogAnimator())
        .onClick(
            WxShareListener(requireActivity(), iwxapi, title, description, imgUrl, webpageUrl),
            R.id.wxShare
        )
        .onClick(
            WxCircleShareListener(requireActivity(), iwxapi, title, description, imgUrl, webpageUrl),
            R.id.wxCircleShare
        )
        .onClick(
            QqShareListener(
                requireActivity(),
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
                requireActivity(),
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
    // Builds a default text-and-link QQ share. A new Tencent instance is created per call, and
    // qqListener is invoked once for this share.
    val params = Bundle()
    params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl)
    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description)
    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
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
    // Image type with a local path, so imgUrl must be a file on the device, not a web address.
    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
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
    // Identical to shareQQImage except that SHARE_TO_QQ_EXT_INT is set to 2.
    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2)
    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
    Tencent.createInstance(Constant.QQ_APP_ID, this).shareToQQ(this, params, qqListener())
}

    /**
     * Fragment version of shareQQMessage. It passes the nullable host activity to the SDK and
     * shows toasts only while an activity is attached.
     */
    fun Fragment.shareQQMessage(
        title: String = "", description: String = "", imgUrl: String = "", webpageUrl: String = "", appName: String = "", qqListener: () -> IUiListener = {
            object : IUiListener {
                override fun onCancel() {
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
            putString(QQShare.SHARE_TO_QQ_TITLE, title)
            putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl)
            putString(QQShare.SHARE_TO_QQ_SUMMARY, description)
            putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
            putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
        }
        val tencent = Tencent.createInstance(Constant.QQ_APP_ID, this.activity)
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
        // Same bundle as shareQQMessage, plus the Qzone auto-open flag in SHARE_TO_QQ_EXT_INT,
        // which is the only difference.
        val params = Bundle()
        params.apply {
            putString(QQShare.SHARE_TO_QQ_TITLE, title)
            putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl)
            putString(QQShare.SHARE_TO_QQ_SUMMARY, description)
            putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
            putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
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
        // Fragment version of shareQZoneMessage, with the same nullable host activity as
        // Fragment.shareQQMessage.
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
        // The page object holds the link. The message is built only once Glide delivers the image,
        // so nothing is sent if loading fails.
        val mWebPage = WXWebpageObject()
        mWebPage.webpageUrl = webpageUrl
        Glide.with(this).asBitmap().load(imgUrl).apply(RequestOptions().fitCenter())
            .into(object : SimpleTarget<Bitmap>() {

                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    // The thumbnail is scaled to a fixed 120 by 150 pixels, whatever the image's
                    // aspect ratio.
                    val bmp = Bitmap.createScaledBitmap(bitmap, 120, 150, true)

                    val msg = WXMediaMessage(mWebPage)
                    msg.title = title
                    msg.description = description
                    msg.thumbData = WxUtil.bmpToByteArray(bmp, true)

                    val req = SendMessageToWX.Req()
                    req.transaction = buildTransaction("webpage")
                    req.message = msg
                    // shareType picks the scene: SendMessageToWX.Req.WXSceneSession for a chat or
                    // WXSceneTimeline for the timeline.
                    req.scene = shareType
                    if (iwxapi != null) {
                        iwxapi.sendReq(req)
                    }
                }

                // Load failures are dropped silently, with no callback to the caller.
                override fun onLoadFailed(errorDrawable: Drawable?) {}
            })
    }

    /**
     * Compresses bmp to PNG bytes; PNG is lossless, so the quality of 100 does not change the
     * output. With needRecycle set, the bitmap is recycled after compressing and must not be used
     * again.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }

        // The bytes are copied out before close; closing a ByteArrayOutputStream has no effect,
        // and the catch only logs.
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
        // The thumbnail is scaled before the source is recycled. After this call the caller's
        // image is recycled and must not be drawn again.
        val thumbBmp = Bitmap.createScaledBitmap(image, 120, 120, true)
        image.recycle()
        // bmpToByteArray also recycles the thumbnail once its PNG bytes are taken.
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
        // Same as Activity.shareWxMessage, but Glide is tied to the fragment's lifecycle, so the
        // load is dropped when the fragment is destroyed.
        val mWebPage = WXWebpageObject()
        mWebPage.webpageUrl = webpageUrl
        Glide.with(this).asBitmap().load(imgUrl).apply(RequestOptions().fitCenter())
                .into(object : SimpleTarget<Bitmap>() {

                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        val bmp = Bitmap.createScaledBitmap(bitmap, 120, 150, true)

                        val msg = WXMediaMessage(mWebPage)
                        msg.title = title
                        msg.description = description
                        msg.thumbData = WxUtil.bmpToByteArray(bmp, true)

                        val req = SendMessageToWX.Req()
                        req.transaction = buildTransaction("webpage")
                        req.message = msg
                        req.scene = shareType
                        if (iwxapi != null) {
                            iwxapi.sendReq(req)
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {}
                })
    }

    fun postEvent(state: EventMessage.EventState, any: Any) {
        // Wraps state and payload in an EventMessage on the default bus, where registered
        // subscribers, such as activities added with registerEvent, receive it.
        EventBus.getDefault().post(EventMessage(state, any))
    }

fun Context.dip2px(dpValue: Float): Int {
    val scale = this.resources.displayMetrics.density
    // Adds 0.5 before truncating, which rounds to the nearest pixel: 10 dp at density 2.75 gives
    // 27.5 + 0.5 = 28 px.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * Gson whose Date fields go through DateDeserializer, unlike the plain Gson built in toJson.
 */
fun getDateFormatGson() = GsonBuilder().registerTypeAdapter(Date::class.java, DateDeserializer()).create()

fun isIDNumber(idNumber: String?): Boolean {
    // Null or empty input is rejected before the regex runs.
    if (idNumber == null || "" == idNumber) {
        return false
    }
    // 定义判别用户身份证号的正则表达式（15位或者18位，最后一位可以为字母）
    val regularExpression =
        "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|" +
                "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)"
    //18位身份证号码:
    //^开头
    //[1-9] 第一位1-9中的一个
    //\\d{5} 五位数字（前六位省市县地区）
    //(18|19|20) 现阶段可能取值范围18xx-20xx年
    //\\d{2} 年份
    //((0[1-9])|(10|11|12)) 月份
    //(([0-2][1-9])|10|20|30|31) 日期
    //\\d{3} 顺序号
    //[0-9Xx] 校验码
    //$结尾

    //15位身份证号码:
    //^开头
    //[1-9] 第一位1-9中的一个
    //\\d{5} 五位数字（前六位省市县地区）
    //\\d{2} 年份
    //((0[1-9])|(10|11|12)) 月份
    //(([0-2][1-9])|10|20|30|31) 日期
    //\\d{3} 顺序号
    //$结尾


    //正则表达式匹配
    val matches = idNumber.matches(regularExpression.toRegex())
    // 只有18位号码带校验码
    if (matches && idNumber.length == 18) {
        // Only 18-character numbers reach the checksum; 15-character ones pass on the regex alone.
        // The regex already limits the first 17 characters to digits, so parseInt is not expected
        // to throw here.
        try {
            //将身份证号码转换成字符数组
            val chars = idNumber.toCharArray()
            //初始化一个整形数组用来存放身份证中每一位的值
            val numbers = IntArray(idNumber.length)

            //将身份证中每一位存入整形数组中 ，注意最后一位需要特判
            for (i in 0 until numbers.size - 1) {
                //将具体的每一位存入到整形数组中
                numbers[i] = Integer.parseInt(chars[i].toString())
            }

            //身份证前17位对应的加权因子
            val weight = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)

            //身份证的最后一位
            val lastIdNumber = chars[17]

            //前17位与加权因子相乘后求和
            var totalModuleResult = 0
            // Weighted sum of the first 17 digits; the last slot of numbers stays 0 and is never
            // read.
            for (i in 0..16) {
                totalModuleResult += numbers[i] * weight[i]
            }
            //存放校验码验证的数组
            val lastCheckArray = arrayOf("1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2")
            // The remainder, 0..10, indexes the check table. For example, a sum of 167 gives 167 %
            // 11 = 2, so the 18th character must be X, in either case.
            val finallyResult = totalModuleResult % 11
            return if (lastCheckArray[finallyResult].uppercase(Locale.getDefault()) == lastIdNumber.toString().uppercase(
                    Locale.getDefault()
                )
            ) {
                true
            } else {
                // A mismatch is printed to standard output, not to the log, and the function
                // returns false.
                println("身份证最后一位:" + lastIdNumber.toString()
                    .uppercase(Locale.getDefault()) + "错误,正确的应该是:" + lastCheckArray[finallyResult].uppercase(Locale.getDefault()))
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            println("异常:$idNumber")
            return false
        }
    }
    return matches
}

fun isSpecialChar(str: String): Boolean {
    // find returns true if any one character from the set appears anywhere, including space,
    // underscore, full-width punctuation, newline, carriage return and tab. For example, "a b"
    // gives true and "ab1" gives false.
    val regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t"
    val p = Pattern.compile(regEx)
    val m = p.matcher(str)
    return m.find()
}


fun isChineseStr(str: String): Boolean {
    // Every character must lie in U+4E00..U+9FA5, the common CJK ideograph block. A digit or Latin
    // letter makes the result false, and an empty string has nothing to fail, so it returns true.
    val pattern = Pattern.compile("[\u4E00-\u9fa5]")
    for (c in str.toCharArray()) {
        if (!pattern.matcher(c.toString()).matches()) {
            return false
        }
    }
    return true
}


fun compareTwoTime(startTime: String, endTime: String): Boolean {
    loge("startTime: $startTime endTime: $endTime")
    // Both times use the minute pattern. The result is true only when the end is strictly after
    // the start, so equal times or unparseable text give false.
    var isLater = false
    val df = SimpleDateFormat("yyyy-MM-dd HH:mm")
    try {
        val s = df.parse(startTime)
        val e = df.parse(endTime)
        val between = e.time - s.time
        if (between > 0) {
            isLater = true
        } else {
            isLater = false
        }
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return isLater
}

fun getHttpLoggingInterceptor(): HttpLoggingInterceptor {
    val httpLoggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()
    // BODY logs the request and response lines, headers and bodies.
    httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
    return httpLoggingInterceptor
}


fun getVideoThumb(path: String): Bitmap {
    // setDataSource throws IllegalArgumentException for a path it cannot open, and the !! throws
    // if no frame can be extracted.
    val media = MediaMetadataRetriever()
    media.setDataSource(path)
    return media.frameAtTime!!

}


fun View.setSafeListener(action: () -> Unit) {
    // lastClick lives in this closure, so each call to this function, and so each view, keeps its
    // own timer; calling it again on a view replaces the listener and its timer.
    var lastClick: Long = 0
    setOnClickListener{
        val safeTime = System.currentTimeMillis() - lastClick
        // lastClick is updated even for ignored clicks. Taps at t, t+300 and t+700 ms therefore
        // run only the first: the second comes 300 ms after the first, and the third 400 ms after
        // the second.
        lastClick = System.currentTimeMillis()
        if (safeTime < 500) {
            return@setOnClickListener
        }
        action()
    }
}

fun AppCompatActivity.viewSaveToImage(title: String, view: View, func: (String) -> Unit = {}) {
    // Runs only after WRITE_EXTERNAL_STORAGE is granted; a denial does nothing and calls no
    // callback.
    val rxPermissions: RxPermissions = RxPermissions(this)
    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe(object : Consumer<Boolean> {
            @Throws(Exception::class)
            override fun accept(aBoolean: Boolean) {
                if (aBoolean) {
                    view.setDrawingCacheEnabled(true);
                    view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    view.setDrawingCacheBackgroundColor(Color.WHITE);
                    // loadBitmapFromView draws the view itself onto a white background.
                    val bitmap: Bitmap = loadBitmapFromView(view)
                    var pathstr = ""
                    try {
                        // The PNG is written to the root of external storage as title.png,
                        // replacing any file of that name.
                        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                            val path: File = Environment.getExternalStorageDirectory()
                            val file: File = File(path, title + ".png")
                            val ops: FileOutputStream = FileOutputStream(file)
                            pathstr = file.absolutePath
                            try {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, ops)
                                ops.flush()
                                ops.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            throw Exception("创建文件失败!")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }
                    // The toast and func run even when writing failed. pathstr is then empty, or
                    // it still holds the path if only the compress step failed.
                    createToast("保存完成 -> $pathstr", Toast.LENGTH_SHORT).show()
                    view.destroyDrawingCache()
                    func(pathstr)
                }
            }
        })
}

fun AppCompatActivity.viewSaveToPhoto(view: View, func: () -> Unit = {}) {
    val rxPermissions: RxPermissions = RxPermissions(this)
    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe(object : Consumer<Boolean> {
            @Throws(Exception::class)
            override fun accept(aBoolean: Boolean) {
                if (aBoolean) {
                    view.setDrawingCacheEnabled(true);
                    view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    view.setDrawingCacheBackgroundColor(Color.WHITE);
                    val bitmap: Bitmap = loadBitmapFromView(view)
                    // Inserts the bitmap into the system media store under a fixed title and
                    // description, instead of writing a file path the caller chooses.
                    MediaStore.Images.Media.insertImage(contentResolver, bitmap, "示例应用", "二维码分享")
                    view.destroyDrawingCache()
                    func()
                }
            }
        })
}

/**
 * Fragment version of viewSaveToImage. func gets no path, and the toast appears only while the
 * fragment has an activity.
 */
fun BaseFragment.viewSaveToImage(title: String, view: View, func: () -> Unit = {}) {
    val rxPermissions: RxPermissions = RxPermissions(this)
    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe(object : Consumer<Boolean> {
            @Throws(Exception::class)
            override fun accept(aBoolean: Boolean) {
                if (aBoolean) {
                    view.setDrawingCacheEnabled(true);
                    view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    view.setDrawingCacheBackgroundColor(Color.WHITE);
                    val bitmap: Bitmap = loadBitmapFromView(view)
                    var pathstr = ""
                    try {
                        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                            val path: File = Environment.getExternalStorageDirectory()
                            val file: File = File(path, title + ".png")
                            val ops: FileOutputStream = FileOutputStream(file)
                            pathstr = file.absolutePath
                            try {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, ops)
                                ops.flush()
                                ops.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            throw Exception("创建文件失败!")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }
                    activity?.run {
                        createToast( "保存完成 -> $pathstr", Toast.LENGTH_SHORT).show()
                    }
                    view.destroyDrawingCache()
                    func()
                }
            }
        })
}

fun loadBitmapFromView(v: View): Bitmap {
    // The view must be laid out, because a width or height of 0 makes createBitmap throw
    // IllegalArgumentException. Drawing goes onto a white-filled canvas, so transparent areas come
    // out white.
    var b: Bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)
    val c: Canvas = Canvas(b)
    c.drawColor(Color.WHITE)
    v.draw(c)
    return b
}

/**
 * 修改状态栏颜色，支持6.0以上版本
 * @param color 颜色
 */
fun AppCompatActivity.setStatusBar(color: Int) {
    // Below Android 6.0 nothing changes. From there on, system bar backgrounds are enabled and
    // translucency cleared, so statusBarColor takes effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        //设置状态栏颜色
        window.statusBarColor = color
        if (isColorDark(color)) { //白色icon
            // Assigning 0 clears every system UI flag on the decor view, not only the
            // light-status-bar one.
            window.decorView.systemUiVisibility = 0
        } else { //黑色icon
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}


/**
 * 判断颜色是不是深色
 * @param color
 * @return
 */
fun isColorDark(color: Int): Boolean {
    // Perceived brightness uses the weights 0.299, 0.587 and 0.114, and darkness is its
    // complement. Pure red gives 1 - 0.299 = 0.701, which counts as dark, so icons go white. RGB
    // 128,128,128 gives 1 - 128/255 ≈ 0.498, which counts as light, so icons go dark.
    val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(
        color
    )) / 255
    if (darkness >= 0.5) {
        return true
    }
    return false
}



fun AppCompatActivity.registerEvent() {
    // Guarded because EventBus throws when the same subscriber registers twice. register also
    // throws if the activity has no @Subscribe method.
    if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this)
    }
}

fun AppCompatActivity.unregisterEvent() {
    // Does nothing when the activity is not registered.
    if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this)
    }
}

/**
 * 获取版本号
 */
@Throws(PackageManager.NameNotFoundException::class)
fun AppCompatActivity.getVersionName(): String {
    // getPackageName()是你当前类的包名，0代表是获取版本信息
    val packInfo = packageManager.getPackageInfo(packageName, 0)
    // Returns versionName, the display version text, not the numeric version code.
    return packInfo.versionName
}


fun AppCompatActivity.wxInit():IWXAPI  {
    // Creates the WeChat API object and registers the app id with it; the returned object is what
    // wechatPay and the WeChat share helpers take.
    val api = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID);
    api.registerApp(Constant.WECHAT_APP_ID)
    return api
}

fun AppCompatActivity.fix8Crash() {
    //修改screenOrientation为UNSPECIFIED时的崩溃
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    // From Android 8.0 on, a translucent or floating activity has its recorded orientation reset
    // to UNSPECIFIED through reflection, after the portrait request above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (this.isTranslucentOrFloating()) {
            this.fixOrientation()
        }
    }
}

fun Activity.isTranslucentOrFloating(): Boolean {
    var isTranslucentOrFloating = false
    try {
        // Reads the hidden Window styleable array and asks the hidden static
        // ActivityInfo.isTranslucentOrFloating about this theme. If the platform blocks either
        // lookup, the catch leaves the result false.
        @SuppressLint("PrivateApi") val styleableRes = Class.forName("com.android.internal.R\$styleable").getField("Window")
            .get(null) as IntArray
        val ta = obtainStyledAttributes(styleableRes)
        val m = ActivityInfo::class.java.getMethod(
            "isTranslucentOrFloating",
            TypedArray::class.java
        )
        m.isAccessible = true
        isTranslucentOrFloating = m.invoke(null, ta) as Boolean
        m.isAccessible = false
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return isTranslucentOrFloating
}

fun Activity.fixOrientation(): Boolean {
    try {
        // Overwrites the orientation in the private mActivityInfo in place. It returns false when
        // reflection fails, leaving the orientation as it was.
        @SuppressLint("DiscouragedPrivateApi") val field = Activity::class.java.getDeclaredField("mActivityInfo")
        field.isAccessible = true
        val activityInfo = field[this] as ActivityInfo
        activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        field.isAccessible = false
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
/**
 * 显示自定义样式的dialog（居中）
 */
fun AppCompatActivity.showSimpleDialog(@LayoutRes resLayout: Int) {
    // Centered dialog with resLayout as content, filled in by SimpleDialogBinder.
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData(SimpleDialogBinder)
        .show()
}

fun AppCompatActivity.showSimpleDialog(@LayoutRes resLayout: Int, @IdRes dismissViewResId: Int) {
    // Same as the one-argument version, with dismissViewResId as the close button.
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData(SimpleDialogBinder)
        .onClickToDismiss(dismissViewResId)
        .show()
}

fun AppCompatActivity.showSimpleDialog(@LayoutRes resLayout: Int, @IdRes dismissViewResId: Int, func: () -> Unit) {
    // func runs on every dismiss, whether it comes from the close button or from any other way of
    // closing.
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
            }

            override fun onDismiss(layer: Layer) {
                func()
            }
        })
        .bindData(SimpleDialogBinder)
        .onClickToDismiss(dismissViewResId)
        .show()
}

fun AppCompatActivity.showHintDialog(hint: String, func: () -> Unit) {
    // Hint dialog in the shared simple layout; HintOkBinder receives the text and func, and the
    // cancel view closes the dialog.
    AnyLayer.dialog(this)
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .bindData(HintOkBinder(hint,func))
            .onClickToDismiss(R.id.cancel)
            .show()
}

fun AppCompatActivity.showLeftHintDialog(hint: String, cancelBtnText: String = "取消",okBtnText: String = "确定", func: () -> Unit) {
    // Like showHintDialog, but LeftHintCancelOkBinder also receives caller-chosen texts for both
    // buttons.
    AnyLayer.dialog(this)
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .bindData(LeftHintCancelOkBinder(hint,cancelBtnText,okBtnText,func))
            .onClickToDismiss(R.id.cancel)
            .show()
}

fun BaseFragment.showLeftHintDialog(hint: String, okBtnText: String = "确定", func: () -> Unit) {
    // Fragment version using the host activity; requireActivity throws IllegalStateException when
    // detached, and only the ok text can be set.
    AnyLayer.dialog(this.requireActivity())
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .bindData(LeftHintDialogBinder(hint,okBtnText,func))
            .onClickToDismiss(R.id.cancel)
            .show()
}

fun AppCompatActivity.showHintDialog(hint: String, func: () -> Unit,cancelFunc: () -> Unit) {
    // Outside touch and the back key are both disabled; HintCancelOkBinder receives cancelFunc
    // before func.
    AnyLayer.dialog(this)
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnClickKeyBack(false)
            .bindData(HintCancelOkBinder(hint,cancelFunc,func))
            .show()
}

/**
 * The callbacks reach the binder reordered (userAgreementFunc, privacyAgreementFunc, cancelFunc,
 * func), so keep both orders in step when editing.
 */
fun BaseActivity.showAgreementHintDialog(func: () -> Unit, cancelFunc: () -> Unit,userAgreementFunc: () -> Unit, privacyAgreementFunc: () -> Unit) {
    AnyLayer.dialog(this)
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnClickKeyBack(false)
            .bindData(AgreementHintBinder(userAgreementFunc,privacyAgreementFunc,cancelFunc,func))
            .show()
}

/**
 * Same lock as above, but func itself is the binder: it receives the layer and must provide a way
 * to dismiss it.
 */
fun AppCompatActivity.showHintDialog(func: (Layer) -> Unit) {
    AnyLayer.dialog(this)
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnClickKeyBack(false)
            .bindData {
                func.invoke(it)
            }
            .show()
}

fun BaseFragment.showHintDialog(hint: String, func: () -> Unit) {
    // Fragment version bound through HintOkOnlyBinder; the cancel view closes it.
    AnyLayer.dialog(this.requireActivity())
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .bindData(HintOkOnlyBinder(hint,func))
            .onClickToDismiss(R.id.cancel)
            .show()
}

fun FragmentActivity.showSimpleHintDialog(content: String){
    AnyLayer.dialog(this)
        .contentView(R.layout.dialog_simple_hint_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData {
            // Sets the single hint text; the close view dismisses the dialog.
            it.getView<TextView>(R.id.hint).text =content
        }
        .onClickToDismiss(R.id.close)
        .show()
}

//全局的dialog弹出方法（最终）
fun FragmentActivity.showSimpleDialog(@LayoutRes resLayout: Int, @IdRes dismissViewResId: Int,onShow:(Layer)->Unit) {
    // onShow acts as the binder: it gets the layer, so the caller can find views and attach
    // handlers.
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData {
            onShow(it)
        }
        .onClickToDismiss(dismissViewResId)
        .show()
}
//全局的dialog弹出方法（最终）不能点击外面关闭
fun FragmentActivity.showSimpleDialog(@LayoutRes resLayout: Int,onShow:(Layer)->Unit) {
    // Same as the version above, but with outside touch and back disabled, so onShow has to wire
    // up its own way to dismiss.
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .cancelableOnTouchOutside(false)
        .cancelableOnClickKeyBack(false)
        .bindData {
            onShow(it)
        }
        .show()
}


fun BaseFragment.showSimpleDialog(@LayoutRes resLayout: Int) {
    // Uses the nullable activity, unlike the requireActivity variants.
    AnyLayer.dialog(this.activity)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData(SimpleDialogBinder)
        .show()
}

/**
 * 显示自定义样式的dialog（居中）
 */
fun BaseFragment.showSimpleDialog(@LayoutRes resLayout: Int, onShow: (Layer) -> Unit) {
    // No dismiss view is set here; onShow receives the layer to wire one up.
    AnyLayer.dialog(this.requireActivity())
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData {
            onShow(it)
        }
        .show()
}

//添加头像的popup
fun AppCompatActivity.showPhotoSelector() {
    // Bottom sheet that slides in from the bottom; no click handlers are bound here.
    AnyLayer.dialog(this)
        .contentView(R.layout.dialog_select_photo_layout)
        .backgroundResource(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }

        }).show()
}

//选择支付方式
fun BaseFragment.showPaySelector() {
    // Same bottom sheet pattern for choosing a payment method, built on the host activity.
    AnyLayer.dialog(requireActivity())
        .contentView(R.layout.dialog_select_pay_layout)
        .backgroundResource(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }

        }).show()
}

fun AppCompatActivity.showCustomerServiceSelector() {
    // Same bottom sheet pattern with the customer service layout.
    AnyLayer.dialog(this)
        .contentView(R.layout.dialog_select_customer_service_layout)
        .backgroundResource(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }

        }).show()
}

fun BaseFragment.showCustomerServiceSelector() {
    // Fragment version, built on the nullable activity.
    AnyLayer.dialog(activity)
        .contentView(R.layout.dialog_select_customer_service_layout)
        .backgroundResource(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }

        }).show()
}

/**
 * layout中分类的下拉列表
 *
 * @param targetView View
 * @param list List<String>
 * @param default String 默认
 * @param showFun Function0<Unit>
 * @param dismissFun Function1<String, Unit>
 */
fun AppCompatActivity.showTopLayer(
    targetView: View,
    list: List<String>,
    default: String,
    showFun: () -> Unit,
    dismissFun: (String) -> Unit
) {
    // The adapter is created once per call, before the popup, so onShow and onDismiss share its
    // selection.
    val adapter = SingleListSelectorAdapter(list)
    // Popup anchored to targetView that slides in from the top.
    AnyLayer.popup(targetView)
        .contentView(R.layout.dialog_top_layer_layout)
        .backgroundColorRes(R.color.dialog_bg,)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createTopInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createTopOutAnim(target)
            }

        }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
                val recyclerView = layer.getView<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = LinearLayoutManager(this@showTopLayer)
                // The selection is reset to default on every show.
                adapter.selectedItem = default
                recyclerView.adapter = adapter
                adapter.setOnItemClickListener { _, _, position ->
                    adapter.selectedItem = list[position]
                    adapter.notifyDataSetChanged()
                    // A tap selects the item and dismisses at once, so onDismiss reports it.
                    // Dismissing without a tap reports the current selection, which is still
                    // default.
                    layer.dismiss()
                }
                showFun()
            }

            override fun onDismiss(layer: Layer?) {
                dismissFun(adapter.selectedItem)
            }

        })
        .show()
}

/**
 *多选列表（layout）
 *
 * @param targetView View
 * @param list List<String>  所有选项
 * @param default List<String> 默认选项
 * @param showFun Function0<Unit>  打开事件
 * @param dismissFun Function1<List<String>, Unit> dismiss事件（返回选择的内容）
 */
fun AppCompatActivity.showMultipleChoiceLayer(
    targetView: View,
    list: List<String>,
    default: List<String>,
    showFun: () -> Unit,
    dismissFun: (List<String>) -> Unit
) {
    // Same popup pattern as showTopLayer, with a flex layout and a multi-choice adapter.
    val adapter = MultipleChoiceAdapter(list)
    AnyLayer.popup(targetView)
        .contentView(R.layout.dialog_multiple_choice_layout)
        .backgroundColorRes(R.color.dialog_bg,)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createTopInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createTopOutAnim(target)
            }

        }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
                val recyclerView = layer.getView<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = FlexboxLayoutManager(this@showMultipleChoiceLayer)
                // default is copied, so toggling never changes the caller's list.
                adapter.selectedList = default.toMutableList()
                recyclerView.adapter = adapter
                // Each tap toggles the tapped item, and the popup stays open; position indexes
                // list directly.
                adapter.setOnItemClickListener { _, _, position ->
                    if (adapter.selectedList.contains(list[position])) {
                        adapter.selectedList.remove(list[position])
                    } else {
                        adapter.selectedList.add(list[position])
                    }
                    adapter.notifyDataSetChanged()
                }
                showFun()
            }

            override fun onDismiss(layer: Layer?) {
                // Receives the adapter's own mutable list, not a copy.
                dismissFun(adapter.selectedList)
            }

        }).show()
}

/**
 * 多选列表（section）
 *
 * @param targetView View
 * @param list List<SimpleSectionEntity>
 * @param default List<SimpleSectionEntity>
 * @param showFun Function0<Unit>
 * @param dismissFun Function1<List<SimpleSectionEntity>, Unit>
 */
fun AppCompatActivity.showMultipleChoiceSectionLayer(
    targetView: View,
    list: List<SimpleSectionEntity>,
    default: List<SimpleSectionEntity>,
    showFun: () -> Unit,
    dismissFun: (List<SimpleSectionEntity>) -> Unit
) {
    // Same as showMultipleChoiceLayer for section entities. contains and remove rely on
    // SimpleSectionEntity equality, and position indexes list directly, so list must match the
    // adapter's items one to one.
    val adapter = MultipleChoiceSectionAdapter(list)
    AnyLayer.popup(targetView)
        .contentView(R.layout.dialog_multiple_choice_layout)
        .backgroundColorRes(R.color.dialog_bg,)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createTopInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createTopOutAnim(target)
            }

        }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
                val recyclerView = layer.getView<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = FlexboxLayoutManager(this@showMultipleChoiceSectionLayer)
                adapter.selectedList = default.toMutableList()
                recyclerView.adapter = adapter
                adapter.setOnItemClickListener { _, _, position ->
                    if (adapter.selectedList.contains(list[position])) {
                        adapter.selectedList.remove(list[position])
                    } else {
                        adapter.selectedList.add(list[position])
                    }
                    adapter.notifyDataSetChanged()
                }
                showFun()
            }

            override fun onDismiss(layer: Layer?) {
                dismissFun(adapter.selectedList)
            }

        }).show()
}

/**
 * 缺省页面
 * @param image Int
 * @param text String
 * @return View
 */
fun Context.getEmptyView(image:Int,text:String):View{
    // Inflated with no parent, so the root's layout size attributes are not applied until it is
    // attached. The image is set as a background, which stretches to fill the view.
    val root = View.inflate(this, R.layout.empty_data_layout, null)
    val textView = root.findViewById<TextView>(R.id.text)
    textView.text=text
    root.findViewById<ImageView>(R.id.image).setBackgroundResource(image)
    return root
}

fun BaseFragment.getEmptyView(image:Int,text:String):View{
    // Same as Context.getEmptyView, using the fragment's activity.
    val root = View.inflate(activity, R.layout.empty_data_layout, null)
    val textView = root.findViewById<TextView>(R.id.text)
    textView.text=text
    root.findViewById<ImageView>(R.id.image).setBackgroundResource(image)
    return root
}

fun BaseFragment.getTopEmptyView(image:Int,text:String):View{
    // Same as getEmptyView, but with the top-aligned empty layout.
    val root = View.inflate(activity, R.layout.empty_data_top_layout, null)
    val textView = root.findViewById<TextView>(R.id.text)
    textView.text=text
    root.findViewById<ImageView>(R.id.image).setBackgroundResource(image)
    return root
}

/**
 * 10111111155  格式化为101****1155
 * @param mobile String
 * @return String
 */
fun formatMobile(mobile:String):String{
    // Keeps characters 0..2 and 7..10, so "13812345678" becomes "138****5678". Input shorter than
    // 11 characters throws StringIndexOutOfBoundsException, and anything after the 11th character
    // is dropped.
    return "${mobile.substring(0,3)}****${mobile.substring(7,11)}"
}
fun Activity.initSystemBar(statusBarDarkFont:Boolean=true,titleBar:View?=null){
    // keyboardEnable makes ImmersionBar adjust the layout for the soft keyboard; titleBar is
    // applied only when one is given.
    val immersionBar = ImmersionBar.with(this).statusBarDarkFont(statusBarDarkFont).keyboardEnable(true)
    if (titleBar != null) {
        immersionBar.titleBar(titleBar)
    }
    immersionBar.init()
}
fun Fragment.initSystemBar(statusBarDarkFont:Boolean=true,titleBar:View?=null){
    // Fragment version; ImmersionBar is bound to the fragment instead of the activity.
    val immersionBar = ImmersionBar.with(this).statusBarDarkFont(statusBarDarkFont).keyboardEnable(true)
    if (titleBar != null) {
        immersionBar.titleBar(titleBar)
    }
    immersionBar.init()
}

/**
 * level: 1:13号字体；2:15；3:17；4:19；5:21；其他23号字体
 */
fun getFontSize(level: Int): Int {
    // Levels 1..5 map to 13..21 in steps of 2; 0, negative values and anything above 5 give 23.
    return when (level) {
        1-> 13
        2 -> 15
        3 -> 17
        4 -> 19
        5 -> 21
            else -> 23
    }
}

/*
  index简易数字转字母
 */
fun numToLetter(index: Int): String {
    // Indexes 0..4 map to A..E; every other index, negatives and 5 included, gives F.
    return when (index) {
        0 -> "A"
        1 -> "B"
        2 -> "C"
        3 -> "D"
        4 -> "E"
            else -> "F"
    }
}
