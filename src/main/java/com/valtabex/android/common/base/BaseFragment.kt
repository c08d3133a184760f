/*
 * Base fragment that subclasses extend to share lifecycle plumbing. setUserVisibleHint keeps
 * isPageVisible in step with the hint and calls lazyLoad when the page is shown. RxJava
 * disposables, coroutine jobs and the EventBus registration collected during the fragment's life
 * are all released together in onDestroy. The remaining helpers wrap the status bar, the progress
 * dialog, the WeChat SDK, SharedPreferences storage and starting activities from the application
 * context.
 */
package com.valtabex.android.common.base

import android.content.Context
import android.os.Build
import android.util.Log
import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.valtabex.android.common.Constant
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.utils.AndroidBottomSoftBar
import com.valtabex.android.common.utils.SPUtils
import com.valtabex.android.common.utils.SystemBarHelper
import com.maning.mndialoglibrary.MProgressDialog
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Objects

open class BaseFragment : Fragment() {
    protected var isPrepared: Boolean = false
    /**
     * Mirrors userVisibleHint, set only in setUserVisibleHint.
     */
    protected var isPageVisible: Boolean = false
    /**
     * Filled by addJob and dismissLoading and cancelled in onDestroy; entries are never removed.
     */
    private val jobList = ArrayList<Job>()
    /**
     * lateinit, so reading it before wxInit runs throws UninitializedPropertyAccessException.
     */
    protected lateinit var iwxapi: IWXAPI
    protected open fun lazyLoad() {
        if (isPrepared && !isPageVisible) {
        }
    }
    protected var mCompositeDisposable = CompositeDisposable()

    /**
     * Throws NullPointerException while the fragment is not attached, because context is null
     * then.
     */
    protected val applicationContext :Context
        get() = Objects.requireNonNull<Context>(context).applicationContext

    override fun onResume() {
        super.onResume()
        AutoSize.autoConvertDensityOfGlobal(activity!!)
        // Rescales density against a 667 dp design size; the false argument bases the scaling on
        // height rather than width.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 667f, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reads the hint back after super has stored it, so lazyLoad sees isPageVisible already
        // true.
        if (userVisibleHint) {
            isPageVisible = true
            lazyLoad()
        } else {
            isPageVisible = false
        }
    }

    protected fun wxInit() {
        //初始化这个微信sdk接口
        iwxapi = WXAPIFactory.createWXAPI(applicationContext, Constant.WECHAT_APP_ID)
        //要和AppId一致
        iwxapi.registerApp(Constant.WECHAT_APP_ID)
    }

    protected fun setStatusBar(view: View) {
        SystemBarHelper.setHeightAndPadding(activity, view)
        SystemBarHelper.setStatusBarDarkMode(requireActivity())
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes the added items but leaves the container reusable, unlike dispose().
        mCompositeDisposable.clear()
        // Unregistering here balances registerEvent; a fragment left registered would keep
        // receiving events after destruction.
        unregisterEvent()
        for (job in jobList) {
            job.cancel() //直接停止协程
        }
    }

    protected fun setStatusBarMode(isDark: Boolean) {
        // The light status bar flag exists only from API 23, so older devices are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = requireActivity().window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (!isDark) {
                // Assigning systemUiVisibility replaces every other UI flag rather than adding to
                // them.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR//设置状态栏白色
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE//默认状态栏黑色
            }
        }
    }

    protected fun loge(msg: String) {
        Log.e(javaClass.simpleName, msg)
    }

    protected fun logi(msg: String) {
        Log.i(javaClass.simpleName, msg)
    }

    protected fun registerEvent() {
        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))//加上判断
            EventBus.getDefault().register(this)
    }

    protected fun unregisterEvent() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    protected fun addDisposable(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    /**
     * Gives every subclass a subscriber method, so register() finds one even without an override;
     * events arrive on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMessage(message: EventMessage) {

    }

    protected fun loading(show: Boolean) {
        if (show) {
            MProgressDialog.showProgress(activity)
        } else {
            MProgressDialog.dismissProgress()
        }
    }

    protected fun dismissLoading() {
        // launch returns its Job at once, so runBlocking does not wait for the 800 ms delay;
        // storing the job lets onDestroy cancel a pending dismissal.
        jobList.add(runBlocking {
            GlobalScope.launch(Dispatchers.Main) {
                delay(800L)
                MProgressDialog.dismissProgress()
            }
        })
    }

    protected fun loading(show: Boolean, msg: String) {

        if (show) {
            MProgressDialog.showProgress(activity, msg)
        } else {
            MProgressDialog.dismissProgress()
        }
    }

    protected fun addJob(job: Job) {
        jobList.add(job)
    }

    fun localCache(key: String, value: Any) {
        SPUtils.put(applicationContext, key, value)
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T> getLocalCache(key: String, defaultValue: T): T {
        return SPUtils.get(applicationContext, key, defaultValue) as T
    }

    protected fun assistActivity(view: View) {
        AndroidBottomSoftBar.assistActivity(view, activity)
    }

    protected fun startActivity(cls: Class<*>) {
        val intent = Intent(applicationContext, cls)
        // Starting an activity from the application context, rather than an activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        applicationContext.startActivity(intent)
    }
}
