/*
 * Main tabbed screen shown after login. It sends a logged-out user to PasswordLoginActivity and
 * closes itself, and a launcher start on an existing task also closes it. Otherwise it builds
 * three tabs backed by fragments and loads refusal causes and config into App. Each resume starts
 * ForegroundService, asks once for the battery exemption, and, when logged in, compares the
 * installed version with the server APK to start an update.
 */
package com.valtabex.android.babyhome_merchant.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import com.valtabex.android.babyhome_merchant.App
import com.valtabex.android.babyhome_merchant.AppViewModel
import com.valtabex.android.babyhome_merchant.ForegroundService
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import com.valtabex.android.babyhome_merchant.ui.my.MyFragment
import com.valtabex.android.babyhome_merchant.ui.order.OrderFragment
import com.valtabex.android.babyhome_merchant.ui.store.StoreFragment
import com.valtabex.android.common.Constant
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.entity.TabEntity
import com.cretin.www.cretinautoupdatelibrary.model.DownloadInfo
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import splitties.toast.toast

class MainActivity : BaseActivity() {
    /**
     * Titles, icon arrays and mFragments are matched by index, so the loop in onCreate needs
     * mIconSelectedIds and mIconUnselectedIds at least as long as mTitles or it throws.
     */
    private var mTitles = arrayOf("订单", "店铺管理", "我的")

    private var mIconUnselectedIds =
        arrayOf(R.mipmap.ic_tab_order_2, R.mipmap.ic_tab_store_2, R.mipmap.ic_tab_my_2)
    private var mIconSelectedIds =
        arrayOf(R.mipmap.ic_tab_order_1, R.mipmap.ic_tab_store_1, R.mipmap.ic_tab_my_1)
    /**
     * Built with the activity, one fragment per tab, and handed to the tab layout, which shows
     * them in content_layout.
     */
    private var mFragments = arrayListOf<Fragment>(OrderFragment(), StoreFragment(), MyFragment())
    private var mTabEntities = ArrayList<CustomTabEntity>()
    /**
     * Last tab the user was allowed onto, used to move the selection back when a tab is refused.
     */
    private var currentTabIndex: Int = 0
    /**
     * Lives only as long as this instance, so a recreated activity prompts again.
     */
    private var batteryOptimizationsAsked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme applies to the views inflated later.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // Checked before setContentView; the return stops the tab setup and network calls for a
        // user who is not logged in.
        if (!Constant.IS_LOGIN) {
            Internals.internalStartActivity(this, PasswordLoginActivity::class.java, emptyArray())
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        // A launcher start on top of an existing task must not open a second instance
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                // Only a MAIN plus LAUNCHER intent is dropped; other intents, such as ones with
                // another action, still open this screen over the task.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        for (i in mTitles.indices) {
            mTabEntities.add(
                TabEntity(
                    mTitles[i],
                    mIconSelectedIds[i],
                    mIconUnselectedIds[i]
                )
            )
        }
        findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntities, this, R.id.content_layout, mFragments)
        findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = currentTabIndex
        findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    // Tab 0 is accepted without a login check.
                    0 -> {
                        currentTabIndex = position
                    }
                    1 -> {
                        // Example: logged out on tab 0, tapping tab 1 shows the toast, opens login
                        // and sets currentTab back to 0, while currentTabIndex stays 0.
                        if (!Constant.IS_LOGIN) {
                            toast("请先登录")
                            Internals.internalStartActivity(
                                this@MainActivity,
                                PasswordLoginActivity::class.java,
                                emptyArray()
                            )
                            findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = currentTabIndex
                        } else {
                            currentTabIndex = position
                        }
                    }
                    2 -> {
                        if (!Constant.IS_LOGIN) {
                            toast("请先登录")
                            Internals.internalStartActivity(
                                this@MainActivity,
                                PasswordLoginActivity::class.java,
                                emptyArray()
                            )
                            findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = currentTabIndex
                        } else {
                            currentTabIndex = position
                        }
                    }
                }
            }

            override fun onTabReselect(position: Int) {}
        })

        // Both requests run on every creation, and each result replaces the earlier value stored
        // on App.
        viewModel.refusalCause {
            App.cancelReasonList = it.toMutableList()
        }
        viewModel.getConfig {
            App.config = it
        }

        getPermissions()
    }

    /**
     * True when the system already exempts this package from battery optimizations.
     */
    private fun isIgnoringBatteryOptimizations(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    /**
     * The PowerManager check and the settings action need API 23, which is why onResume checks the
     * SDK level before calling.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("BatteryLife")
    private fun requestIgnoreBatteryOptimizations() {
        if (!isIgnoringBatteryOptimizations()) {
            // startActivity can throw when no activity handles the settings intent; the exception
            // is printed so the screen keeps running.
            try {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:" + packageName)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private val viewModel: AppViewModel by viewModels()


    override fun onResume() {
        super.onResume()
        // Called on every resume, not only the first one.
        ForegroundService.start(this)
        // Asked once per screen, so declining does not bring the prompt back on every return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !batteryOptimizationsAsked) {
            batteryOptimizationsAsked = true
            requestIgnoreBatteryOptimizations()
        }
        // The update check runs on each resume while logged in, so a pending update can be offered
        // again after the user returns.
        if (Constant.IS_LOGIN) {
            viewModel.getShopApk {
                // longVersionCode exists from API 28; toInt() keeps only its low 32 bits, so it
                // matches the older versionCode field used below that level.
                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val pInfo = packageManager.getPackageInfo(packageName, 0)
                    pInfo.longVersionCode.toInt()
                } else {
                    val pInfo = packageManager.getPackageInfo(packageName, 0)
                    pInfo.versionCode
                }
                // Example: installed 12 and server 13 starts an update, while 13 against 13 does
                // nothing.
                if (versionCode < it.versionCode) {
                    val info = DownloadInfo()
                        .setApkUrl(it.downurl)
                        .setFileSize(it.size.toLong())
                        .setProdVersionCode(it.versionCode)
                        .setProdVersionName(it.versionName)
                        .setForceUpdateFlag(it.isForceUpdate)
                        .setUpdateLog(it.updateLog)

                    // Passes the server's URL, size, version, force flag and update log to the
                    // update library.
                    AppUpdateUtils.getInstance().checkUpdate(info)
                }

            }
        }

    }
}
