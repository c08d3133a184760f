/*
 * Account settings screen that binds each row to one action: opening agreement pages in a
 * WebActivity, launching the password, phone and feedback screens, clearing the app cache, and
 * deleting the account. The agreement URLs come from App.config, and become empty strings when
 * config or the URL is null. Deleting the account and the logout row both end in logout(), which
 * clears the in-memory and cached login state and then shows the password login screen. The user's
 * mobile number and the cache size are read once in onCreate and are not refreshed while the
 * screen stays open.
 */
package com.valtabex.android.babyhome_merchant.ui.my.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.App
import com.valtabex.android.babyhome_merchant.AppViewModel
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import com.valtabex.android.babyhome_merchant.ui.login.ResetPasswordActivity
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.Constant
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WebActivity
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.formatMobile
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.DataCleanManagerUtils
import kotlinx.android.synthetic.main.activity_account_management.*
import per.goweii.anylayer.AnyLayer
import splitties.toast.toast

class AccountManagementActivity : WhiteActionBarActivity() {
    /**
     * Scoped to this activity; it is used only for the account deletion request.
     */
    private val viewModel: AppViewModel by viewModels()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_management)
        setActionBarTitle("账号管理")
        logout.setOnClickListener {
            logout()
        }

        userAgreement.setOnClickListener {
            Internals.internalStartActivity(
                this, WebActivity::class.java, arrayOf(
                    "title" to "用户协议",
                    "path" to App.config?.useShopUrl.orEmpty()
                )
            )
        }
        privacy.setOnClickListener {
            Internals.internalStartActivity(
                this, WebActivity::class.java, arrayOf(
                    "title" to "隐私协议",
                    "path" to App.config?.privacyShopUrl.orEmpty()
                )
            )
        }

        passwordLayout.setOnClickListener {
            Internals.internalStartActivity(this, ResetPasswordActivity::class.java, emptyArray())
        }

        phoneLayout.setOnClickListener {
            Internals.internalStartActivity(this, ResetPhoneActivity::class.java, emptyArray())
        }
        // passType is compared with the literal 2; any other value, or a missing login entity,
        // leaves the layout's default hint text.
        if (App.loginEntity?.user?.passType == 2) {
            passwordHint.text = "设置"
        }

        cancellationUser.setOnClickListener {

            AnyLayer.dialog(this@AccountManagementActivity)
                .contentView(com.valtabex.android.common.R.layout.dialog_simple_layout)
                .backgroundColorRes(com.valtabex.android.common.R.color.dialog_bg)
                .gravity(Gravity.CENTER)
                .bindData { layer ->
                    layer.getView<TextView>(com.valtabex.android.common.R.id.hint2).text =
                        "注销后无法恢复,确定要注销用户吗?"
                    // Only the ok button sends the request; the cancel view closes the dialog
                    // through onClickToDismiss.
                    layer.getView<TextView>(com.valtabex.android.common.R.id.ok)
                        .setOnClickListener {
                            // The server message is toasted for every response, but logout runs
                            // only when the response code is 1000.
                            viewModel.cancellationUser {
                                this@AccountManagementActivity.toast(it.message)
                                if (it.code == 1000) {
                                    logout()
                                }
                            }
                            // The dialog is dismissed as soon as ok is tapped, whatever the
                            // request's result.
                            layer.dismiss()
                        }
                }
                .onClickToDismiss(com.valtabex.android.common.R.id.cancel)
                .show()

        }
        // A null login entity, user or mobile makes toString() return the text "null", and that
        // text is what formatMobile receives.
        phone.text = formatMobile(App.loginEntity?.user?.mobile.toString())
        cacheSize.text = DataCleanManagerUtils.getTotalCacheSize(this)
        cacheSizeLayout.setOnClickListener {
            loading(true, "正在清除中...")
            DataCleanManagerUtils.cleanAllCache(this@AccountManagementActivity)
            // The loading overlay stays up for a fixed 800 ms after cleanAllCache returns. The
            // size label is then blanked rather than recalculated.
            cacheSizeLayout.postDelayed({
                loading(false)
                cacheSize.text = ""
            }, 800)
        }

        feedback.setOnClickListener {
            Internals.internalStartActivity(this, FeedBackActivity::class.java, emptyArray())
        }
    }


    /**
     * Login state is cleared in memory first (IS_LOGIN, TOKEN) and then in local cache under
     * TOKEN_KEY, so a later launch does not find the old token. The login screen is started only
     * after ActivityCollector.finishAll has run, with this finishing activity as the context.
     */
    private fun logout() {
        finish()
        Constant.IS_LOGIN = false
        Constant.TOKEN = ""
        localCache(Constant.TOKEN_KEY, "")
        ActivityCollector.finishAll()

        Internals.internalStartActivity(this, PasswordLoginActivity::class.java, emptyArray())
    }
}
