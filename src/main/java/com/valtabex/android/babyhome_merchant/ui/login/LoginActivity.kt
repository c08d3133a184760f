/*
 * Drives the merchant sign-in screen: a phone number plus an SMS code, with buttons leading to
 * password login, WeChat login, merchant registration and the agreement pages. A saved token in
 * the local cache triggers an automatic refresh through the view model on creation. Both that
 * refresh and a code login fill the shared login state in Constant and App, then post
 * LOGIN_SUCCESS. onEventMessage reacts to that event by choosing the next screen from the user's
 * authStatus. JPush gets the user id as its alias.
 */
package com.valtabex.android.babyhome_merchant.ui.login

import android.os.Bundle
import androidx.activity.viewModels
import cn.jpush.android.api.JPushInterface
import com.valtabex.android.babyhome_merchant.App
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.MainActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantAuditActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantRegisterActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.UploadMerchantInfoActivity
import com.valtabex.android.common.Constant
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.base.WebActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.RxTimeHelper
import com.valtabex.android.common.utils.SystemBarHelper
import kotlinx.android.synthetic.main.activity_login.*
import splitties.toast.toast
import kotlin.concurrent.thread

class LoginActivity : BaseActivity() {

    /**
     * Obtained through the androidx viewModels delegate, so the same instance survives
     * configuration changes of this activity.
     */
    private val viewModel: LoginViewModel by viewModels()
    /**
     * Holds the code string returned by the view model's getVerificationCode callback;
     * checkVerificationCode compares the typed code against it, and it stays empty until a code
     * has been fetched.
     */
    var verificationCode = ""
    /**
     * Records the phone number for which the last code was fetched.
     */
    var loginPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        wxInit()
        SystemBarHelper.immersiveStatusBar(this, 0f)
        // Fetched on every creation; the agreement buttons read App.config and fall back to an
        // empty path through orEmpty until it has arrived.
        viewModel.getConfig {
            App.config = it
        }
        passwordLogin.setOnClickListener {
            Internals.internalStartActivity(this, PasswordLoginActivity::class.java, arrayOf())
            // Password login replaces this screen, while merchant registration below opens on top
            // of it, so back returns here only from registration.
            finish()
        }
        wxLogin.setOnClickListener {
            wxLogin()
        }
        merchantRegister.setOnClickListener {
            Internals.internalStartActivity(this, MerchantRegisterActivity::class.java, arrayOf())
        }
        verificationCodeText.setOnClickListener {
            if (checkPhone()) {
                loading(true)
                // Each value above 0 disables the button and shows the seconds left; 0 restores
                // the original label and makes it clickable again.
                val disposable = RxTimeHelper.countdown(60)
                    .subscribe {
                        if (it == 0) {
                            verificationCodeText.isClickable = true
                            verificationCodeText.text = "获取验证码"
                        } else {
                            verificationCodeText.isClickable = false
                            verificationCodeText.text = "${it}秒后获取"
                        }
                    }
                addDisposable(disposable)
                getVerificationCode()
                // Disabled at once so a second tap cannot start another countdown before the first
                // tick is handled.
                verificationCodeText.isClickable = false
            }
        }
        login.setOnClickListener {
            login()
        }
        //已登录
        val phone =
            getLocalCache(Constant.USER_PHONE_KEY, "")
        val token = getLocalCache(Constant.TOKEN_KEY, "")
        // The cached phone is prefilled whether or not a token is also cached.
        if (!phone.isBlank()) {
            phoneEdit.setText(phone)
        }
        if (!token.isBlank()) {
            // The cached token is put in Constant.TOKEN before refreshInfo is called.
            Constant.TOKEN = token
            viewModel.refreshInfo {
                // Same acceptance test as in login(); any other reply leaves the user on this
                // screen and leaves IS_LOGIN unchanged.
                if (it.code == 1000 && it.data.user.type.value == 3) {
                    //已登录，当前登录的用户信息更新
                    Constant.IS_LOGIN = true
                    if (!it.data.token.isBlank()) {
                        Constant.TOKEN = it.data.token
                    }
                    App.loginEntity = it.data
                    App.isOrderOpen = it.data.user.isShopOpen == 1
                    // Handled by onEventMessage below, which picks the next screen.
                    postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                    // The token kept above is cached, so a reply without one keeps the saved login.
                    localCache(Constant.TOKEN_KEY, Constant.TOKEN)
                    // The alias is set on a plain background thread, using the user id as the
                    // alias and Constant.JG_SEQUENCE as the sequence.
                    thread {
                        JPushInterface.setAlias(
                            applicationContext,
                            Constant.JG_SEQUENCE,
                            it.data.user.id.toString()
                        )
                    }

                }
            }
        }
        userAgreement.setOnClickListener {
            Internals.internalStartActivity(
                this, WebActivity::class.java,
                arrayOf("title" to "用户协议", "path" to App.config?.useShopUrl.orEmpty())
            )
        }
        privacyAgreement.setOnClickListener {
            Internals.internalStartActivity(
                this, WebActivity::class.java,
                arrayOf("title" to "隐私协议", "path" to App.config?.privacyShopUrl.orEmpty())
            )
        }
    }

    /**
     * Routes by authStatus value: 1 opens the upload screen, 2 or 4 open the audit screen with the
     * status attached, and 3 opens the main screen. A null or any other value does nothing. Only
     * branch 3 finishes this activity.
     */
    override fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.LOGIN_SUCCESS -> {
                when (App.loginEntity?.user?.authStatus?.value) {
                    1 -> {
                        Internals.internalStartActivity(this, UploadMerchantInfoActivity::class.java, arrayOf())
                    }
                    2, 4 -> {
                        Internals.internalStartActivity(
                            this, MerchantAuditActivity::class.java,
                            arrayOf("authStatus" to App.loginEntity?.user?.authStatus!!)
                        )
                    }
                    3 -> {
                        Internals.internalStartActivity(this, MainActivity::class.java, arrayOf())
                        finish()
                    }
                    else -> {

                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Works in two steps: first asks whether the number is registered, and only if so requests a
     * code with type 2. Loading is hidden in the success callback or after the toast. The
     * countdown has already started in either case.
     */
    internal fun getVerificationCode() {
        viewModel.verificationMobile(phoneEdit.text.toString()) {
            if (it) {
                viewModel.getVerificationCode(phoneEdit.text.toString(), 2) {
                    loginPhone = phoneEdit.text.toString()
                    verificationCode = it
                    loading(false)
                }
            } else {
                toast("该手机号未注册")
                loading(false)
            }
        }
    }

    private fun login() {
        if (checkPhone() && checkVerificationCode()) {
            loading(true)
            //获取登录时间
            Constant.LOGIN_TIME = System.currentTimeMillis().toString()
            viewModel.authCodeLogin(phoneEdit.text.toString(), codeEdit.text.toString()) {
                // The server message is toasted for every reply, whether or not it is accepted.
                toast(it.message)
                if (it.code == 1000 && it.data.user.type.value == 3) {
                    //登录成功，获取用户信息，设为已登录，存入token
                    Constant.IS_LOGIN = true
                    if (!it.data.token.isBlank()) {
                        Constant.TOKEN = it.data.token
                    }
                    App.loginEntity = it.data
                    App.isOrderOpen = it.data.user.isShopOpen == 1
                    postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                    //用户登录手机存入缓存
                    localCache(Constant.USER_PHONE_KEY, phoneEdit.text.toString())
                    localCache(Constant.TOKEN_KEY, it.data.token)
                    thread {
                        JPushInterface.setAlias(
                            applicationContext,
                            Constant.JG_SEQUENCE,
                            it.data.user.id.toString()
                        )
                    }
                }
            }
        }
    }

    internal fun checkPhone(): Boolean {
        var result = true
        var text = ""
        // The blank check comes first, so isMobileNO only sees non-blank text.
        if (phoneEdit.text.toString().isBlank() || !isMobileNO(phoneEdit.text.toString())) {
            result = false
            text = "请输入正确的手机号"
        }
        if (!result) {
            toast(text)
        }
        return result
    }

    /**
     * Both checks always run. Example: a code "1234" was fetched and the field is empty, so both
     * toasts fire. With no code fetched and an empty field, only the first toast fires, because ""
     * equals the empty stored code.
     */
    private fun checkVerificationCode(): Boolean {
        var result = true
        if (codeEdit.text.toString().isBlank()) {
            result = false
            toast("请输入验证码")
        }
        if (codeEdit.text.toString() != verificationCode) {
            result = false
            toast("验证码不正确")
        }
        return result
    }

}
