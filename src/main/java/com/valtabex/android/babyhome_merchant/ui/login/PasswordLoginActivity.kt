/*
 * Drives the merchant password-login screen. Every login path is gated behind acceptance of the
 * user and privacy agreements, a cached phone number and session are restored, and a logged-in
 * merchant is routed to the screen matching their audit status. onCreate reads the cached
 * first-launch flag and token, then either shows the agreement dialog or silently refreshes the
 * saved session through the view model. A refresh reply or a password-login reply is accepted only
 * with code 1000 and user type value 3. On acceptance it fills the shared Constant and App login
 * state, caches the token and posts LOGIN_SUCCESS, which onEventMessage turns into the next
 * activity.
 */
package com.valtabex.android.babyhome_merchant.ui.login

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.activity.viewModels

import com.valtabex.android.babyhome_merchant.App
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.MainActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantAuditActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantRegisterActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.UploadMerchantInfoActivity
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.base.WebActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.localCache
import com.valtabex.android.common.loading
import com.valtabex.android.common.startActivity
import com.valtabex.android.common.utils.SystemBarHelper

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_password_login.*

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

import cn.jpush.android.api.JPushInterface
import com.tuyenmonkey.textdecorator.TextDecorator
import com.tuyenmonkey.textdecorator.callback.OnTextClickListener

import splitties.toast.toast

/**
 * Consent is tracked in two places, the persisted IS_FIRST flag and the isAgree checkbox, and each
 * accept button in this class updates both so they stay in step.
 */
class PasswordLoginActivity:BaseActivity() {
    private val viewModel:LoginViewModel by viewModels()
    /**
     * Starts true and is overwritten in onCreate from the cached IS_FIRST value; it stays true
     * until an accept button is pressed, and while it is true the cached-session refresh is
     * skipped.
     */
    private var isFirst  = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_login)
        wxInit()
        SystemBarHelper.immersiveStatusBar(this, 0f)
        // The config arrives through a callback, and the agreement links read App.config only when
        // clicked, so a click before it arrives opens WebActivity with an empty path.
        viewModel.getConfig {
            App.config = it
        }
        codeLogin.setOnClickListener {
            startActivity<LoginActivity>()
            // Finishing here means the two login screens replace each other instead of stacking.
            finish()
        }
        merchantRegister.setOnClickListener {
            startActivity<MerchantRegisterActivity>()
        }
        forgetPassword.setOnClickListener {
            startActivity<ResetPasswordActivity>()
        }
        login.setOnClickListener { login() }
        wxLogin.setOnClickListener {
            // Without consent, a plain-text agreement dialog asks first; its accept button records
            // consent in both places and then continues straight into wxLogin.
            if (!isAgree.isChecked){
                AnyLayer.dialog(this)
                    .contentView(R.layout.dialog_simple_layout)
                    .backgroundColorRes(R.color.dialog_bg)
                    .gravity(Gravity.CENTER)
                    .cancelableOnTouchOutside(false)
                    .cancelableOnClickKeyBack(false)
                    .bindData(object : Layer.DataBinder {
                        override fun bindData(layer: Layer) {
                            layer.getView<TextView>(R.id.hint2).run {
                                text = "请务必仔细阅读下方《用户协议》以及《隐私协议》，选择【确认】将会视为默认同意我们提供的用户协议以及隐私协议"
                            }

                            layer.getView<TextView>(R.id.cancel).setOnClickListener {
                                System.exit(0)
                                layer.dismiss()
                            }
                            layer.getView<TextView>(R.id.ok).setOnClickListener {
                                isAgree.isChecked = true
                                localCache(Constant.IS_FIRST,false)
                                isFirst = false
                                wxLogin()
                                layer.dismiss()
                            }
                        }
                    })
                    .show()
            }else{
                wxLogin()
            }

        }
        // Only a non-blank cached value is written into the field, so an empty cache leaves the
        // field as the layout defines it.
        getLocalCache(Constant.USER_PHONE_KEY,"").run {
            if (!isBlank()){
                phoneEdit.setText(this)
            }
        }
        // Each successful password login caches an empty password, so after one such login this
        // block fills nothing.
        getLocalCache(Constant.USER_PASSWORD_KEY,"").run {
            if (!isBlank()){
                passwordEdit.setText(this)
            }
        }
        val token = getLocalCache(Constant.TOKEN_KEY,"")
        // IS_FIRST defaults to true when nothing is cached, so a fresh install gets the agreement
        // dialog.
        getLocalCache(Constant.IS_FIRST,true).run {
            isFirst = this
        }
        if (isFirst) {
            // The dialog cannot be dismissed by an outside touch or the back key, so the user must
            // pick accept or decline.
            AnyLayer.dialog(this)
                .contentView(R.layout.dialog_simple_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .bindData(object : Layer.DataBinder {
                    override fun bindData(layer: Layer) {
                        layer.getView<TextView>(R.id.hint2).run {
                            // Both bracketed agreement titles are coloured red and made clickable;
                            // a click is matched by its exact text to open WebActivity with the
                            // matching title and configured URL.
                            TextDecorator.decorate(this, "请务必仔细阅读《用户协议》以及《隐私协议》，选择【确认】将会视为默认同意我们提供的用户协议以及隐私协议")
                                .setTextColor(R.color.red,"《用户协议》")
                                .setTextColor(R.color.red,"《隐私协议》")
                                .makeTextClickable(object : OnTextClickListener {
                                    override fun onClick(textView: View?, clickedText: String?) {
                                        when (clickedText){
                                            "《用户协议》" -> {
                                                startActivity<WebActivity>(
                                                    "title" to "用户协议",
                                                    "path" to App.config?.useShopUrl.orEmpty()
                                                )
                                            }
                                            "《隐私协议》" -> {
                                                startActivity<WebActivity>(
                                                    "title" to "隐私协议",
                                                    "path" to App.config?.privacyShopUrl.orEmpty()
                                                )
                                            }
                                        }
                                    }
                                },false,"《用户协议》","《隐私协议》")
                                .build()

                        }
                        // Declining the agreement closes the app
                        layer.getView<TextView>(R.id.cancel).setOnClickListener {
                            System.exit(0)
                            layer.dismiss()
                        }
                        // Accepting here only records consent and ticks the box; the token check
                        // below has already run with isFirst true, so a cached session is not
                        // refreshed until the next launch.
                        layer.getView<TextView>(R.id.ok).setOnClickListener {
                            isAgree.isChecked = true
                            localCache(Constant.IS_FIRST,false)
                            isFirst = false
                            layer.dismiss()
                        }
                    }
                })
                .show()
        }
        // Runs only when a token is cached and consent was recorded on an earlier launch; the
        // cached token is installed into Constant.TOKEN before refreshInfo is called.
        if (token.isNotBlank() && !isFirst) {
            Constant.TOKEN = token
            viewModel.refreshInfo {
                // Any reply other than code 1000 with user type value 3 changes nothing, leaving
                // the user on this screen with the prefilled fields.
                if (it.code == 1000&&it.data.user.type.value == 3) {
                    Constant.IS_LOGIN = true
                    // A blank token in the reply keeps the token already in Constant.TOKEN instead
                    // of clearing it.
                    if (it.data.token.isNotBlank()) {
                        Constant.TOKEN = it.data.token
                    }
                    App.loginEntity = it.data
                    // isShopOpen is turned into a flag that is true only for the value 1.
                    App.isOrderOpen = it.data.user.isShopOpen == 1
                    // onEventMessage below handles this state and chooses the next screen.
                    postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                    // The token kept above is cached, so a reply without one keeps the saved login.
                    localCache(Constant.TOKEN_KEY,Constant.TOKEN)
                    // The push alias is the user id, set on a newly started background thread.
                    thread {
                        JPushInterface.setAlias(applicationContext, Constant.JG_SEQUENCE, it.data.user.id.toString())
                    }
                }
            }
        }
        userAgreement.setOnClickListener {
            startActivity<WebActivity>(
                "title" to "用户协议",
                "path" to App.config?.useShopUrl.orEmpty()
            )
        }
        privacyAgreement.setOnClickListener {
            startActivity<WebActivity>(
                "title" to "隐私协议",
                "path" to App.config?.privacyShopUrl.orEmpty()
            )
        }
        // This runs before the listener is attached, so restoring the box from isFirst does not
        // open the agreement dialog.
        isAgree.isChecked = !isFirst
        // Unchecking the box reopens the agreement dialog. Its accept button re-checks the box,
        // which calls this listener again with true, so no second dialog opens.
        isAgree.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                AnyLayer.dialog(this)
                    .contentView(R.layout.dialog_simple_layout)
                    .backgroundColorRes(R.color.dialog_bg)
                    .gravity(Gravity.CENTER)
                    .cancelableOnTouchOutside(false)
                    .cancelableOnClickKeyBack(false)
                    .bindData(object : Layer.DataBinder {
                        override fun bindData(layer: Layer) {
                            layer.getView<TextView>(R.id.hint2).run {
                                TextDecorator.decorate(this, "请务必仔细阅读《用户协议》以及《隐私协议》，选择【确认】将会视为默认同意我们提供的用户协议以及隐私协议")
                                    .setTextColor(R.color.red,"《用户协议》")
                                    .setTextColor(R.color.red,"《隐私协议》")
                                    .makeTextClickable(object : OnTextClickListener {
                                        override fun onClick(textView: View?, clickedText: String?) {
                                            when (clickedText){
                                                "《用户协议》" -> {
                                                    startActivity<WebActivity>(
                                                        "title" to "用户协议",
                                                        "path" to App.config?.useShopUrl.orEmpty()
                                                    )
                                                }
                                                "《隐私协议》" -> {
                                                    startActivity<WebActivity>(
                                                        "title" to "隐私协议",
                                                        "path" to App.config?.privacyShopUrl.orEmpty()
                                                    )
                                                }
                                            }
                                        }
                                    },false,"《用户协议》","《隐私协议》")
                                    .build()
                            }
                            layer.getView<TextView>(R.id.cancel).setOnClickListener {
                                System.exit(0)
                                layer.dismiss()
                            }
                            layer.getView<TextView>(R.id.ok).setOnClickListener {
                                isAgree.isChecked = true
                                localCache(Constant.IS_FIRST,false)
                                isFirst = false
                                layer.dismiss()
                            }
                        }
                    })
                    .show()
            }
        }

    }
    /**
     * Only LOGIN_SUCCESS is acted on; every other event state is ignored.
     */
    override fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.LOGIN_SUCCESS ->{
                // Routing by authStatus value: 1 opens UploadMerchantInfoActivity, 2 or 4 opens
                // MerchantAuditActivity, and 3 opens MainActivity. Any other value, or a null
                // login entity, leaves the user here.
                when(App.loginEntity?.user?.authStatus?.value){
                    1 -> startActivity<UploadMerchantInfoActivity>()
                    // The when has just matched the value 2 or 4, so authStatus was non-null when
                    // it was read.
                    2,4 -> startActivity<MerchantAuditActivity>("authStatus" to App.loginEntity?.user?.authStatus!!)
                    3 -> {
                        startActivity<MainActivity>()
                        // Only this branch finishes the login screen, so backing out of the upload
                        // or audit screens returns here.
                        finish()
                    }
                }
            }
            else -> {}
        }
    }
    /**
     * Checks the phone number, stamps LOGIN_TIME, then logs in directly when consent is given, or
     * first asks for consent through a dialog whose accept button runs the same request.
     */
    private fun login() {
        if (checkPhone()){
            // The stamp is taken before the consent check, so a login that stops at the dialog
            // still updates it.
            Constant.LOGIN_TIME = System.currentTimeMillis().toString()
            if (!isAgree.isChecked){
                AnyLayer.dialog(this)
                    .contentView(R.layout.dialog_simple_layout)
                    .backgroundColorRes(R.color.dialog_bg)
                    .gravity(Gravity.CENTER)
                    .cancelableOnTouchOutside(false)
                    .cancelableOnClickKeyBack(false)
                    .bindData(object : Layer.DataBinder {
                        override fun bindData(layer: Layer) {
                            layer.getView<TextView>(R.id.hint2).run {
                                text = "请务必仔细阅读下方《用户协议》以及《隐私协议》，选择【确认】将会视为默认同意我们提供的用户协议以及隐私协议"
                            }

                            layer.getView<TextView>(R.id.cancel).setOnClickListener {
                                System.exit(0)
                                layer.dismiss()
                            }
                            layer.getView<TextView>(R.id.ok).setOnClickListener {
                                // Consent is cached before the request is sent, so it stays
                                // recorded even if the login is then refused.
                                localCache(Constant.IS_FIRST,false)
                                isAgree.isChecked = true
                                isFirst = false
                                loading(true)
                                viewModel.passwordLogin(phoneEdit.text.toString(),passwordEdit.text.toString()){
                                    // The reply's message is toasted whatever the outcome, so a
                                    // refused login still shows the server's text.
                                    toast(it.message)
                                    if (it.code == 1000&&it.data.user.type.value == 3) {
                                        Constant.IS_LOGIN = true
                                        if (it.data.token.isNotBlank()) {
                                            Constant.TOKEN = it.data.token
                                        }
                                        App.loginEntity = it.data
                                        App.isOrderOpen = it.data.user.isShopOpen == 1
                                        postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                                        localCache(Constant.USER_PHONE_KEY,phoneEdit.text.toString())
                                        localCache(Constant.USER_PASSWORD_KEY,"")
                                        // Caches the reply's token as given, while the
                                        // session-refresh path in onCreate caches Constant.TOKEN.
                                        localCache(Constant.TOKEN_KEY,it.data.token)
                                        thread {
                                            JPushInterface.setAlias(applicationContext, Constant.JG_SEQUENCE, it.data.user.id.toString())
                                        }
                                    }
                                }
                                layer.dismiss()
                            }
                        }
                    })
                    .show()
            }else{
                // Consent is already given, so this branch sends the same request and applies the
                // same success handling as the dialog branch, without the prompt.
                loading(true)
                viewModel.passwordLogin(phoneEdit.text.toString(),passwordEdit.text.toString()){
                    // The message is shown before the success test, so the user sees it on every
                    // reply.
                    toast(it.message)
                    if (it.code == 1000&&it.data.user.type.value == 3) {
                        Constant.IS_LOGIN = true
                        if (it.data.token.isNotBlank()) {
                            Constant.TOKEN = it.data.token
                        }
                        App.loginEntity = it.data
                        App.isOrderOpen = it.data.user.isShopOpen == 1
                        postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                        localCache(Constant.USER_PHONE_KEY,phoneEdit.text.toString())
                        // The password is not kept on the device; this clears one stored before.
                        localCache(Constant.USER_PASSWORD_KEY,"")
                        // This cached token is what onCreate reads on the next launch to restore
                        // the session without a password.
                        localCache(Constant.TOKEN_KEY,it.data.token)
                        thread {
                            JPushInterface.setAlias(applicationContext, Constant.JG_SEQUENCE, it.data.user.id.toString())
                        }
                    }
                }
            }
        }

    }
    /**
     * Returns false and toasts a prompt for a valid phone number when the field is blank or
     * isMobileNO rejects it. For example, an input of only spaces fails the blank test before
     * isMobileNO is called.
     */
    private fun checkPhone():Boolean {
        if (phoneEdit.text.toString().isBlank() || !isMobileNO(phoneEdit.text.toString())) {
            toast("请输入正确的手机号")
            return false
        }
        return true
    }
}
