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

private const val x_pi = 3.141592653589793


/**
 * 跳转页面
 *  @param vararg params 携带的参数
 */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any>) {
    Internals.internalStartActivity(this, T::class.java, params)
}

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any>) {
    // Throws if the fragment is not attached to an activity.
    Internals.internalStartActivity(this.activity!!, T::class.java, params)
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any>) {
    Internals.internalStartActivityForResult(this, T::class.java, requestCode, params)
}

inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any>) {
    this.startActivityForResult(Internals.createIntent(this.activity!!, T::class.java, params), requestCode)
}


inline fun <reified T : Service> Context.startService(vararg params: Pair<String, Any>) {
    Internals.internalStartService(this, T::class.java, params)
}

inline fun <reified T : Service> Fragment.startService(vararg params: Pair<String, Any>) {
    Internals.internalStartService(this.activity!!, T::class.java, params)
}

inline fun <reified T> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        Internals.createIntent(this, T::class.java, params)

inline fun <reified T> Fragment.intentFor(vararg params: Pair<String, Any?>): Intent =
        Internals.createIntent(this.activity!!, T::class.java, params)


fun loge(msg: String) {
    Log.e("TAG", msg)
}

/**
 * 加载中
 * @param show 显示或隐藏
 */
@JvmSynthetic
fun Context.loading(show: Boolean) {
    if (show) MProgressDialog.showProgress(this)
    else MProgressDialog.dismissProgress()
}

@JvmSynthetic
fun Context.loading(show: Boolean, msg:String) {
    if (show) MProgressDialog.showProgress(this,msg)
    else MProgressDialog.dismissProgress()
}
/**
 * 本地缓存
 * @param key,value
 */
@JvmSynthetic
fun Context.localCache(key: String, defaultValue: Any) {
    SPUtils.put(this, key, defaultValue)
}

/**
 * 取出本地缓存
 * @param key,defaultValue
 */
@JvmSynthetic
fun <T> Context.getLocalCache(key: String, defaultValue: T): T {
    // The cast is unchecked, so a stored value of another type fails only where the caller uses
    // the result.
    return SPUtils.get(this, key, defaultValue) as T
}

/***
 * file转MultipartBody.Part
 */
@JvmSynthetic
fun fileToMultipartBodyPart(file: File): MultipartBody.Part {
    // Every part uses the form field name "file".
    return MultipartBody.Part.createFormData(
            "file", file.name, file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
    )
}


@JvmSynthetic
fun filesToMultipartBodyParts(list: List<Any>): List<MultipartBody.Part> {
    // Every element must be a String path, otherwise the cast throws.
    val files = list.map { File(it as String) }
    return files.map { fileToMultipartBodyPart(it) }
}
@JvmSynthetic
fun uriToMultipartBodyParts(uri: Uri): MultipartBody.Part {
    return fileToMultipartBodyPart(File(uri.path.toString()))
}

@JvmSynthetic
fun photoToMultipartBodyParts(photo: Photo): MultipartBody.Part {
    return MultipartBody.Part.createFormData(
            "file", photo.name, File(photo.path).asRequestBody("multipart/form-data".toMediaTypeOrNull())
    )
}


@JvmSynthetic
fun photosToMultipartBodyParts(list: List<Photo>): List<MultipartBody.Part> {
    val files = list.map { File(it.path) }
    return files.map { fileToMultipartBodyPart(it) }
}

/**
 * any转化为RequestBody
 */
@JvmSynthetic
fun toRequestBody(any: Any): RequestBody {
    val toJson = toJson(any)

    // Sends the Gson JSON as a UTF-8 application/json body.
    return toJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
}

@JvmSynthetic
fun toJson(any: Any): String {
    val toJson = Gson().toJson(any)
    return toJson
}
/**
 * 字符串转日期
 */
@JvmSynthetic
fun getDateByString(time: String): Date? {

    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
}

/**
 * 日期转字符串
 */
@JvmSynthetic
fun getDateOfDay(date: Date):String{
    val format = SimpleDateFormat("yyyy-MM-dd").format(date)

    return format
}

/**
 * 通过时间得到简短表示
 */
@JvmSynthetic
fun getShortTime(time: String): String {
    val mill = Calendar.getInstance().timeInMillis // 当前毫秒数

    // A string not in "yyyy-MM-dd HH:mm:ss" form makes the parse throw rather than reach the empty
    // return.
    val date: Date? = getDateByString(time)
    if (date != null) {

        // Elapsed seconds since the given time. Each unit applies only when the gap is strictly
        // above it, so 90000 seconds gives "1天前". Gaps of one second or less, including future
        // times, give "1秒前".
        val diff = (mill - date.time) / 1000// 计算时间差

        return if (diff > 365L * 24 * 60 * 60) (diff / (365 * 24 * 60 * 60)).toString() + "年前"
        else if (diff > 24 * 60 * 60) (diff / (24 * 60 * 60)).toString() + "天前"
        else if (diff > 60 * 60) (diff / (60 * 60)).toString() + "小时前"
        else if (diff > 60) (diff / 60).toString() + "分前"
        else if (diff > 1) diff.toString() + "秒前"
        else "1秒前"
    }
    return ""
}
@JvmSynthetic
fun getTimer(currentTime: Int): String {
    // Forces GMT so a count of seconds prints as a duration rather than a local clock time, e.g.
    // 3725 becomes "01:02:05".
    val date = Date((currentTime * 1000).toLong())
    val formatter = SimpleDateFormat("HH:mm:ss")

    formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
    return formatter.format(date)
}
@JvmSynthetic
fun getTimerList(currentTime: Int): List<String>  {
    val date = Date((currentTime * 1000).toLong())
    val formatter = SimpleDateFormat("HH:mm:ss")

    formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
    val result = formatter.format(date)
    // Splits the formatted duration into hours, minutes and seconds, e.g. 3725 becomes ["01",
    // "02", "05"].
    return result.split(":")

}

/**
 * 获取从今天到到指定时间的剩余时间
 */
fun getTheRemainingTime(date:String): Int {
      val formatter = SimpleDateFormat("yyyy-MM-dd")
      val date1 = formatter.parse(date)
     // Seconds from now until local midnight at the start of the given day. The result is negative
     // once that moment has passed.
     return ((date1.time - System.currentTimeMillis())/1000).toInt()

}
@JvmSynthetic
fun getArrayTime(currentTime: Int): List<String> {
    val date = Date((currentTime * 1000).toLong())
    val formatter = SimpleDateFormat("HH:mm:ss")

    formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
    val result = formatter.format(date)
    return result.split(":")
}
@JvmSynthetic
fun compareTime(date: String): Int {
    val calendar = Calendar.getInstance()
    val date1 = Date(System.currentTimeMillis())
    calendar.time = date1
    val otherCalendar = Calendar.getInstance()
    val format = DayUtils.getDateFormat()
    val date = format.parse(date)
    otherCalendar.time = date
    // Only days within the same calendar year are compared. Any other year returns -1.
    val subYear = otherCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
    if (subYear) {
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
    val dateString = formatter.format(currentTime)

    return dateString
}

@JvmSynthetic
fun loadImage(url: Any?, view: ImageView) {
    val options = RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.ic_placeholder)
            .error(R.mipmap.ic_placeholder)
    // A null url is replaced with an empty string, so the error placeholder is shown.
    Glide.with(view.context).load(url ?: "").apply(options).into(view)
}
@JvmSynthetic
fun loadImagef(url: Any?, view: ImageView) {
    val options = RequestOptions()
            .fitCenter()
            .placeholder(R.mipmap.ic_placeholder)
            .error(R.mipmap.ic_placeholder)
    Glide.with(view.context).load(url).apply(options).into(view)
}
@JvmSynthetic
fun loadImage(url: Any?,defaultImage:Int, view: ImageView) {
    val options = RequestOptions()
            .centerCrop()
            .placeholder(defaultImage)
            .error(defaultImage)
    Glide.with(view.context).load(url).apply(options).into(view)
}

@JvmSynthetic
private fun buildTransaction(type: String?) = type + System.currentTimeMillis()




/**
 * 调起微信
 */
@JvmSynthetic
 fun wechatPay(iwxapi: IWXAPI, data: WxConfig) {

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




@JvmSynthetic
 fun Activity.aliPay(it:String): Disposable {
    return Observable.create<Boolean> { emitter ->
        val alipay = PayTask(this)
        // payV2 blocks until the payment UI returns, so the work runs on the io scheduler and
        // results are observed on the main thread.
        val result = alipay.payV2(it, true)
        val pay = PayResult(result)

        /**
         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
         */
        val resultInfo = pay.result
        val resultStatus = pay.resultStatus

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
            .subscribe({ }, { })
}

@JvmSynthetic
fun Context.callPhone(phone:String){
    // 跳转到拨号界面，同时传递电话号码
    val dialIntent = Intent(Intent.ACTION_DIAL)
    // Needed when this Context is not an Activity, since starting an activity from one requires a
    // new task.
    dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    dialIntent.data = Uri.parse("tel:$phone")
    startActivity(dialIntent)
}

@JvmSynthetic
fun doubleScale2(value:Double):Double{
    // Going through the shortest decimal string keeps 2.675 as written, so it rounds to 2.68. A
    // BigDecimal built straight from the double would hold 2.67499… and round down.
    return  BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()
}
@JvmSynthetic
fun isMobileNO(mobiles: String): Boolean {
    // The whole string must match: 11 digits starting with 1, then one of 3, 5, 6, 7, 8 or 9, e.g.
    // "13800000000". Empty input gives false.
    return if (TextUtils.isEmpty(mobiles)) false else Regex("[1][356789]\\d{9}").matches(mobiles)

}

@JvmSynthetic
fun isEventRegistered(any: Any): Boolean {
    return EventBus.getDefault().isRegistered(any)
}
