package com.valtabex.android.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.gson.DateDeserializer
import com.google.gson.GsonBuilder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import okhttp3.logging.HttpLoggingInterceptor
import org.greenrobot.eventbus.EventBus
import splitties.toast.createToast

fun Context.dip2px(dpValue: Float): Int {
    val scale = this.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
    // example, 10dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
    return (dpValue * scale + 0.5f).toInt()
}

fun getDateFormatGson() = GsonBuilder().registerTypeAdapter(Date::class.java, DateDeserializer()).create()

fun isIDNumber(idNumber: String?): Boolean {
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
        // The regex has already checked that the first 17 characters are digits. Any exception
        // here still makes the result false.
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
            // Weighted checksum over the first 17 digits. The sum mod 11 picks the expected last
            // character from lastCheckArray. For example, a sum of 189 gives 189 % 11 = 2, so the
            // last character must be "X".
            for (i in 0..16) {
                totalModuleResult += numbers[i] * weight[i]
            }
            //存放校验码验证的数组
            val lastCheckArray = arrayOf("1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2")
            val finallyResult = totalModuleResult % 11
            // Both sides are uppercased, so a trailing lowercase "x" is accepted.
            return if (lastCheckArray[finallyResult].uppercase(Locale.getDefault()) == lastIdNumber.toString().uppercase(
                    Locale.getDefault()
                )
            ) {
                true
            } else {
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
    // A 15-digit number has no check digit, so the regex match alone decides. An 18-digit number
    // only reaches this line if the regex did not match.
    return matches
}

/**
 * find() returns true if any single character matches, including a space, underscore, newline or
 * tab.
 */
fun isSpecialChar(str: String): Boolean {
    val regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t"
    val p = Pattern.compile(regEx)
    val m = p.matcher(str)
    return m.find()
}


/**
 * An empty string returns true, because there are no characters to reject.
 */
fun isChineseStr(str: String): Boolean {
    val pattern = Pattern.compile("[\u4E00-\u9fa5]")
    for (c in str.toCharArray()) {
        if (!pattern.matcher(c.toString()).matches()) {
            return false
        }
    }
    return true
}


/**
 * Returns true only when the end time is strictly later than the start. Equal times and
 * unparseable input both return false. Both strings are parsed as "yyyy-MM-dd HH:mm" in the
 * default time zone.
 */
fun compareTwoTime(starTime: String, endString: String): Boolean {
    loge("starTime: $starTime endString: $endString")
    var isTre = false
    val df = SimpleDateFormat("yyyy-MM-dd HH:mm")
    try {
        val s = df.parse(starTime)
        val e = df.parse(endString)
        val between = e.time - s.time
        if (between > 0) {
            isTre = true
        } else {
            isTre = false
        }
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return isTre
}

fun getHttpLoggingInterceptor(): HttpLoggingInterceptor {
    val httpLoggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()
    httpLoggingInterceptor.level(HttpLoggingInterceptor.Level.BODY)
    return httpLoggingInterceptor
}


fun getVideoThumb(path: String): Bitmap {
    val media = MediaMetadataRetriever()
    media.setDataSource(path)
    // Throws if the retriever returns no frame.
    return media.frameAtTime!!

}


/**
 * lastClick belongs to this one listener. The first click always runs, because lastClick starts at
 * 0.
 */
fun View.setSafeListener(action: () -> Unit) {
    var lastClick: Long = 0
    setOnClickListener{
        val safeTime = System.currentTimeMillis() - lastClick
        // The timestamp is updated even when the click is ignored. Steady tapping less than 500 ms
        // apart therefore keeps being dropped.
        lastClick = System.currentTimeMillis()
        if (safeTime < 500) {
            return@setOnClickListener
        }
        action()
    }
}

fun AppCompatActivity.viewSaveToImage(title: String, view: View, func: (String) -> Unit = {}) {
    val rxPermissions: RxPermissions = RxPermissions(this)
    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe(object : Consumer<Boolean> {
            @Throws(Exception::class)
            override fun accept(aBoolean: Boolean) {
                // Runs only when permission is granted. On denial nothing happens, and func is not
                // called.
                if (aBoolean) {
                    view.setDrawingCacheEnabled(true);
                    view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    view.setDrawingCacheBackgroundColor(Color.WHITE);
                    val bitmap: Bitmap = loadBitmapFromView(view)
                    var pathstr = ""
                    try {
                        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                            val path: File = Environment.getExternalStorageDirectory()
                            // FileOutputStream overwrites an existing file that has the same
                            // title.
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
                    // Runs even when saving failed. If storage was not mounted or the file could
                    // not be opened, pathstr is still "".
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
                    MediaStore.Images.Media.insertImage(contentResolver, bitmap, "示例应用", "二维码分享")
                    view.destroyDrawingCache()
                    func()
                }
            }
        })
}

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
                    // The toast is shown only while the fragment is attached to an activity.
                    activity?.run {
                        createToast( "保存完成 -> $pathstr", Toast.LENGTH_SHORT).show()
                    }
                    view.destroyDrawingCache()
                    func()
                }
            }
        })
}

/**
 * The bitmap uses the view's current size, so the view must already be laid out. Filling it with
 * white first means transparent areas come out white.
 */
fun loadBitmapFromView(v: View): Bitmap {
    var b: Bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)
    val c: Canvas = Canvas(b)
    c.drawColor(Color.WHITE)
    v.draw(c)
    return b
}

/**
 * 修改状态栏颜色，支持6.0以上版本
 * @param colorId 颜色
 */
fun AppCompatActivity.setStatusBar(colorId: Int) {
    // Below Android 6.0 the window is left unchanged. The light status bar flag only exists from
    // that version.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        //设置状态栏颜色
        window.statusBarColor = colorId
        if (isColorDark(colorId)) { //白色icon
            // Assigning systemUiVisibility replaces every flag. Setting it to 0 clears the
            // light-status-bar flag, so the icons turn white.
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
    // Perceived brightness using 0.299/0.587/0.114 channel weights. Pure red (255, 0, 0) gives
    // darkness 1 - 0.299 = 0.701, so it counts as dark. White gives 0.
    val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(
        color
    )) / 255
    if (darkness >= 0.5) {
        return true
    }
    return false
}



fun AppCompatActivity.registerEvent() {
    // The isRegistered check makes repeated calls harmless. EventBus throws if the same subscriber
    // is registered twice.
    if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this)
    }
}

fun AppCompatActivity.unregisterEvent() {
    if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this)
    }
}

/**
 * 获取版本号
 */
@Throws(PackageManager.NameNotFoundException::class)
fun AppCompatActivity.getVersionName(): String {
    // 获取packagemanager的实例
    val packageManager = packageManager
    // getPackageName()是你当前类的包名，0代表是获取版本信息
    val packInfo = packageManager.getPackageInfo(packageName, 0)
    return packInfo.versionName
}


fun AppCompatActivity.wxInit():IWXAPI  {
    val api = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID);
    api.registerApp(Constant.WECHAT_APP_ID)
    return api
}
