/*
 * Base activity that the app's screens extend for shared setup and teardown: on creation it
 * applies the theme, status and navigation bar colours, a permission helper, the activity
 * registry, an event-bus registration and a configured location client. Subclasses use protected
 * helpers for permissions, WeChat and Alipay payment, swipe-back layouts and one-shot location. Rx
 * disposables and coroutine jobs started through the helpers are collected here and released in
 * onDestroy. wxInit must run before the WeChat helpers, and onCreate before location().
 */
package com.valtabex.android.common.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.AppLifecycleObserver
import com.valtabex.android.common.Constant
import com.valtabex.android.common.R
import com.valtabex.android.common.aliPay
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.fix8Crash
import com.valtabex.android.common.isTranslucentOrFloating
import com.valtabex.android.common.pay.WxConfig
import com.valtabex.android.common.utils.AndroidBottomSoftBar
import com.valtabex.android.common.utils.SystemBarHelper
import com.valtabex.android.common.wechatPay
import com.gw.swipeback.SwipeBackLayout
import com.gw.swipeback.WxSwipeBackLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import splitties.toast.toast

open class BaseActivity : AppCompatActivity() {
    /**
     * Stays null until wxInit runs, so wxLogin and wxPay throw if called earlier.
     */
    protected var iwxapi: IWXAPI? = null
    lateinit var mRxPermissions:RxPermissions
        protected set
    /**
     * Cleared, not replaced, in onDestroy, which disposes every subscription added through
     * addDisposable.
     */
    private var mCompositeDisposable = CompositeDisposable()
    private val mClientOption = AMapLocationClientOption()
    /**
     * Coroutines started via addJob; each is cancelled in onDestroy because GlobalScope is not
     * tied to this activity.
     */
    private val jobs: MutableList<Job> = mutableListOf()
    private var mLocationClient: AMapLocationClient? = null

    /**
     * Has no effect below API 23. Passing true sets plain visibility flags, and false sets the
     * light-status-bar flag.
     */
    protected fun setStatusBarMode(isDark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.apply {
                // The clear/add pairs leave bar backgrounds drawn and translucency cleared,
                // whatever state the window was in.
                clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

                if (isDark) {
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                } else {
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }

        }
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // On API 26 and later, orientation requests from translucent or floating activities are
        // dropped without calling super.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isTranslucentOrFloating()) {
        } else {
            super.setRequestedOrientation(requestedOrientation)
        }


    }

    protected fun assistActivity(view: View, activity: Activity) =
        AndroidBottomSoftBar.assistActivity(view, activity)

    protected fun setStatusBar(view: View) {
        SystemBarHelper.setHeightAndPadding(this, view)
        setStatusBarDarkMode()
    }

    /**
     * Only builds the client and fills the option object: 10000 ms interval, 60000 ms HTTP
     * timeout, no cache. The options are applied later, in location().
     */
    private fun initLocationClient() {
        mLocationClient = AMapLocationClient(applicationContext)
        mClientOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mClientOption.interval = 10 * 1000
        mClientOption.isNeedAddress = true
        mClientOption.httpTimeOut = 60 * 1000
        mClientOption.isLocationCacheEnable = false
    }

    protected fun setStatusBarDarkMode() {
        SystemBarHelper.setStatusBarDarkMode(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and fix8Crash run before super.onCreate; RxPermissions is created after it.
        setTheme(R.style.CommonAppTheme)
        fix8Crash()
        super.onCreate(savedInstanceState)
        mRxPermissions = RxPermissions(this)
        SystemBarHelper.setStatusBarDarkMode(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.BLACK
        }
        ActivityCollector.addActivity(this)
        lifecycle.addObserver(AppLifecycleObserver())
        // Must run here so the client exists before location() dereferences it with !!.
        initLocationClient()
        registerEvent()
    }

    /**
     * If the camera permission is denied, shows a toast, waits 1000 ms and asks again, repeating
     * until granted or the activity is destroyed.
     */
    protected fun getPermissions() {
        addDisposable(mRxPermissions.request(Manifest.permission.CAMERA)
            .subscribe {
                if (!it) {
                    addJob(GlobalScope.launch(Dispatchers.Main) {
                        toast("请允许APP获取相机权限，仅在绑定打印机中使用")
                        delay(1000)
                        getPermissions()
                    })
                }
            })

    }

    fun addDisposable(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    protected fun addJob(job: Job) {
        jobs.add(job)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so pending Rx callbacks and retry loops stop only at this
        // point.
        mCompositeDisposable.clear()
        for (job in jobs) {
            job.cancel()
        }
        mLocationClient?.onDestroy()
        unregisterEvent()
    }

    override fun getResources(): Resources {
        // Runs on every resources lookup, resetting density from a 667 design size measured on
        // height (false means not width-based).
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        //如果没有自定义需求用这个方法
        AutoSizeCompat.autoConvertDensity(super.getResources(), 667f, false)
        return super.getResources()

    }

    override fun onResume() {
        super.onResume()
        // Reapplies the global density on each resume, after other screens or the system may have
        // changed it.
        AutoSize.autoConvertDensityOfGlobal(this)
    }

    protected fun loge(msg: String) {
        // The tag is the runtime subclass name, so log lines show the concrete screen.
        Log.e(javaClass.simpleName, msg)
    }

    protected fun logi(msg: String) {
        Log.i(javaClass.simpleName, msg)
    }

    //region eventbus
    protected fun registerEvent() {
        // The isRegistered guard lets registerEvent and unregisterEvent be called repeatedly
        // without error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    protected fun unregisterEvent() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun postEvent(state: EventMessage.EventState, event: Any) {
        // Wraps the payload in EventMessage, so onEventMessage in every registered activity
        // receives it.
        EventBus.getDefault().post(EventMessage(state, event))
    }

    /**
     * Delivered on the main thread. Because this base method exists, every subclass has a
     * subscriber method when it registers; subclasses override it to react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMessage(message: EventMessage) {

    }
//endregion

    //region WECHAR
    protected fun wxInit() {
        iwxapi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID)
        // 将应用的appId注册到微信
        iwxapi!!.registerApp(Constant.WECHAT_APP_ID)
    }

    /**
     * Uses the userinfo scope and needs wxInit first.
     */
    fun wxLogin() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        iwxapi!!.sendReq(req)
    }

    protected fun wxPay(wxConfig: WxConfig) {
        wechatPay(iwxapi!!, wxConfig)
    }
//endregion

    //region ALIPAY
    protected fun alipay(payJson: String) {
        // The payment stream is tracked, so closing the activity disposes it.
        addDisposable(
            aliPay(payJson)
        )
    }
//endregion

    //region SWIPEBACK

    /**
     * 侧滑返回
     */
    protected fun setSwipeBack(directionMode: Int, isSwipeFromEdge: Boolean) {
        // The layout wraps this activity's content; 0.5f is the drag factor and 180 the mask
        // alpha.
        val swipeBackLayout = SwipeBackLayout(this)
        swipeBackLayout.directionMode = directionMode
        swipeBackLayout.isSwipeFromEdge = isSwipeFromEdge
        swipeBackLayout.maskAlpha = 180
        swipeBackLayout.swipeBackFactor = 0.5f
        swipeBackLayout.attachToActivity(this)
    }

    protected fun setWxSwipeBack() {
        // API 18 gets the plain SwipeBackLayout; all other versions use the WeChat-style one.
        val swipeBackLayout: SwipeBackLayout =
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    //4.3 上使用普通的 SwipeBackLayout
                    SwipeBackLayout(this)
                } else {
                    WxSwipeBackLayout(this)

                }

        swipeBackLayout.directionMode = 1
        swipeBackLayout.isSwipeFromEdge = true
        // 设置遮罩透明度
        swipeBackLayout.maskAlpha = 180

        // 设置拖动系数
        swipeBackLayout.swipeBackFactor = 0.5f
        swipeBackLayout.attachToActivity(this)

    }
//endregion
    /**
     * 通过 applicationContext 在新任务中启动Activity  */
    protected fun startActivity(cls: Class<*>) {
        // NEW_TASK is required because the start goes through the application context, not an
        // activity; the new screen therefore opens in a new task.
        val intent = Intent(applicationContext, cls).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        applicationContext.startActivity(intent)
    }

    protected fun clearAllActivity() {

        // Finishes every activity registered through ActivityCollector in onCreate.
        ActivityCollector.finishAll()
    }
    //region 高德
    /**
     * 定位监听
     */
    fun location(listener: (AMapLocation) -> Unit) {
        // Requests fine and coarse location together; the single boolean emitted is true only when
        // both are granted.
        addDisposable(mRxPermissions.request(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { granted ->
                loge("定位权限 -> $granted")
                // If denied, nothing starts and the listener is never called.
                if (granted) {
                    // Switches the shared options to a single, most recent fix, so the 10000 ms
                    // interval does not cause repeats.
                    mClientOption.isOnceLocation = true
                    mClientOption.isOnceLocationLatest = true
                    mLocationClient!!.setLocationOption(mClientOption)
                    mLocationClient!!.startLocation()
                    // Set after startLocation, and each call replaces the previous listener on the
                    // same client.
                    mLocationClient!!.setLocationListener { location -> listener(location) }
                }
            })
        )
    }

    //endregion


}
