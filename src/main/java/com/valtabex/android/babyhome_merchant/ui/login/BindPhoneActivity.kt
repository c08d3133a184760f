/*
 * Binds a phone number to a WeChat sign-in identified by the openId and unionId intent extras. The
 * code button validates the phone, starts a countdown and asks the view model whether the number
 * is registered. If it is, a code is requested and the number is saved in regPhone; if not, the
 * user is sent to merchant registration with the same ids. The OK button needs a valid phone and a
 * code requested for that exact number before it calls weChatBindPhone. Success stores the token
 * and login entity and posts a login event.
 */
package com.valtabex.android.babyhome_merchant.ui.login

import android.os.Bundle
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.App
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantRegisterActivity
import com.valtabex.android.babyhome_merchant.wxapi.WxViewModel
import com.valtabex.android.common.Constant
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.RxTimeHelper
import kotlinx.android.synthetic.main.activity_bind_phone.*
import splitties.toast.createToast

/**
 * 绑定手机号页面
 */
class BindPhoneActivity : WhiteActionBarActivity() {

    private val viewModel: LoginViewModel by viewModels()
    private val wxViewModel: WxViewModel by viewModels()

    /**
     * 注册验证码获取的手机号
     */
    var regPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        setActionBarTitle("绑定手机号")

        verificationCodeText.setOnClickListener {
            if (checkPhone()) {
                loading(true)
                // Each emitted value n above zero disables the button and shows "n秒后获取". Zero
                // re-enables it and restores the original label.
                val disposable = RxTimeHelper.countdown(60)
                    .subscribe { integer ->
                        if (integer != null && integer == 0) {
                            verificationCodeText.isClickable = true
                            verificationCodeText.text = "获取验证码"
                        } else {
                            verificationCodeText.isClickable = false
                            verificationCodeText.text = "${integer}秒后获取"
                        }
                    }
                addDisposable(disposable)
                getVerificationCode()
                // Disabled at once, so a second tap before the first countdown tick cannot start
                // another request.
                verificationCodeText.isClickable = false
            }
        }
        /**
         * 绑定手机号
         */
        okBtn.setOnClickListener {
            // The && short-circuits, so the code check and its toasts only run after the phone
            // passes.
            if (checkPhone() && checkVerificationCode()) {
                wxViewModel.weChatBindPhone(
                    verificationCodeEdit.text.toString(),
                    phoneEdit.text.toString(),
                    intent.getStringExtra("openId") ?: "",
                    intent.getStringExtra("unionId") ?: ""
                ) {
                    // The token goes into the Constant globals, App and the local cache before the
                    // login event is handled and the screen closes.
                    Constant.IS_LOGIN = true
                    Constant.TOKEN = it.token
                    App.loginEntity = it
                    postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                    localCache(Constant.TOKEN_KEY, it.token)
                    finish()
                }
            }

        }
    }

    /**
     * 获取验证码
     */
    private fun getVerificationCode() {
        // Codes of type 1 are only requested for numbers the server reports as registered.
        viewModel.verificationMobile(phoneEdit.text.toString(),
            func = { res: Boolean ->
                if (res) {
                    // regPhone is set only inside this callback, so submitting before the request
                    // completes fails the regPhone check.
                    viewModel.getVerificationCode(phoneEdit.text.toString(), 1) {
                        //记录获取验证码的手机号
                        regPhone = phoneEdit.text.toString()
                        loading(false)
                    }
                } else {
                    createToast("该手机号未注册, 请先注册").show()
                    loading(false)
                    // The activity finishes before registration starts, so going back from
                    // registration does not return here.
                    finish()
                    Internals.internalStartActivity(
                        this, MerchantRegisterActivity::class.java, arrayOf(
                            "openId" to (intent.getStringExtra("openId").toString()),
                            "unionId" to (intent.getStringExtra("unionId").toString()),
                        )
                    )
                }
            })
    }

    /**
     * 手机号验证
     */
    private fun checkPhone(): Boolean {
        // The blank check runs first, so empty input shows the toast without calling isMobileNO.
        if (phoneEdit.text.toString().isBlank() || !isMobileNO(phoneEdit.text.toString())) {
            createToast("请输入正确的手机号").show()
            return false
        }
        return true
    }

    /**
     * 验证码校验
     */
    private fun checkVerificationCode(): Boolean {
        // Both checks always run, so a missing code request and an empty code can each show a
        // toast on the same tap.
        var isTrue = true
        // If the phone is edited after requesting a code, the mismatch blocks binding until a code
        // is requested for the new number.
        if (regPhone != phoneEdit.text.toString()) {
            createToast("未获取验证码").show()
            isTrue = false
        }
        if (verificationCodeEdit.text.toString().isBlank()) {
            createToast("请输入验证码").show()
            isTrue = false
        }
        return isTrue
    }
}
