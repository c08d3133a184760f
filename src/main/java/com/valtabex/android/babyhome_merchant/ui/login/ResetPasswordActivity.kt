/*
 * Runs a password-change screen that uses an SMS verification code. When logged in, the phone
 * field is filled with the account's mobile and locked, and requests use that mobile directly. The
 * code button checks the number, starts a 60-second countdown, confirms the number is registered,
 * then requests a code and records the field text in regPhone. The confirm button runs the checks
 * in order and sends the new password. A result code of 1000 triggers logout, which clears login
 * state and cached credentials and returns to PasswordLoginActivity.
 */
package com.valtabex.android.babyhome_merchant.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.App
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.Constant.IS_LOGIN
import com.valtabex.android.common.Constant.TOKEN
import com.valtabex.android.common.Constant.TOKEN_KEY
import com.valtabex.android.common.Constant.USER_PASSWORD_KEY
import com.valtabex.android.common.Constant.USER_PHONE_KEY
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.formatMobile
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.RxTimeHelper
import kotlinx.android.synthetic.main.activity_reset_password.*
import splitties.toast.toast

class ResetPasswordActivity : WhiteActionBarActivity() {
    private val viewModel: LoginViewModel by viewModels()

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        setActionBarTitle("修改密码")
        if (IS_LOGIN) {
            // The field shows formatMobile's display text, so requests below read the account
            // mobile from App.loginEntity rather than from this field.
            phoneEdit.setText(formatMobile(App.loginEntity?.user?.mobile.toString()))
            phoneEdit.isFocusable = false
            phoneEdit.isFocusableInTouchMode = false
        }
        verificationCodeText.setOnClickListener {
            if (checkPhone()) {
                loading(true)
                // The countdown drives the button label, and a value of 0 restores the button; the
                // subscription is registered through addDisposable.
                addDisposable(
                    RxTimeHelper.countdown(60)
                        .subscribe { integer ->
                            if (integer == 0) {
                                verificationCodeText.isClickable = true
                                verificationCodeText.text = "获取验证码"
                            } else {
                                verificationCodeText.isClickable = false
                                verificationCodeText.text = "${integer}秒后获取"
                            }
                        })
                getVerificationCode()//获取验证码
                // The button is disabled at once rather than waiting for the countdown's first
                // value, so a quick second tap cannot send another request.
                verificationCodeText.isClickable = false
            }
        }
        okBtn.setOnClickListener {
            updatePassword()
        }
    }

    private fun updatePassword() {
        // The && chain stops at the first failing check, so only that check's toasts appear. The
        // order is phone, code, password, then confirmation.
        if (checkPhone() && checkVerificationCode() && checkPassword1() && checkPassword2()) {
            viewModel.updatePassword(
                if (IS_LOGIN) {
                    App.loginEntity?.user?.mobile.toString()
                } else {
                    phoneEdit.text.toString()
                },
                verificationCodeEdit.text.toString(),
                passwordEdit2.text.toString()
            ) {
                toast(it.message)
                // Only code 1000 leads to logout; any other result just shows its message.
                if (it.code == 1000) {
                    logout()
                }
            }
        }
    }

    private fun logout() {
        finish()
        // The in-memory flag and token and the cached token, phone and password are all blanked,
        // so the next screen needs a fresh sign-in.
        IS_LOGIN = false
        TOKEN = ""
        localCache(TOKEN_KEY, "")
        localCache(USER_PHONE_KEY, "")
        localCache(USER_PASSWORD_KEY, "")
        ActivityCollector.finishAll()
        Internals.internalStartActivity(this, PasswordLoginActivity::class.java, emptyArray())
    }

    /**
     * This is empty until a code request succeeds, and checkVerificationCode compares it with the
     * current field text.
     */
    var regPhone = ""//已经获取验证码的手机号
    fun getVerificationCode() {
        loge("登录状态: -> ${IS_LOGIN}")
        viewModel.verificationMobile(
            if (IS_LOGIN) {
                App.loginEntity?.user?.mobile.toString()
            } else {
                phoneEdit.text.toString()
            }
        ) { registered ->
            if (registered) {
                // A code is only requested for a registered number, with type 1. Both branches end
                // by calling loading(false).
                viewModel.getVerificationCode(
                    if (IS_LOGIN) {
                        App.loginEntity?.user?.mobile.toString()
                    } else {
                        phoneEdit.text.toString()
                    }, 1
                ) {
                    regPhone = phoneEdit.text.toString()
                    loading(false)
                }
            } else {
                toast("该手机号未注册")
                loading(false)
            }
        }
    }

    /**
     * 校验手机号
     */
    fun checkPhone(): Boolean {
        var result = false
        // A logged-in user skips format validation because requests use the account mobile.
        if (IS_LOGIN) {
            result = true
        } else {
            if (phoneEdit.text.toString().isBlank() || (!isMobileNO(phoneEdit.text.toString()))) {
                toast("请输入正确的手机号")
                result = false
            } else {
                result = true
            }
        }
        return result
    }


    /**
     * 校验密码
     */
    private fun checkPassword1(): Boolean {
        // The checks are not chained, so each failing one shows its own toast. For example, "abc"
        // passes the blank test but fails the length test.
        var result = true
        if (passwordEdit1.text.toString().isBlank()) {
            toast("请输入密码")
            result = false
        }
        if (passwordEdit1.text.length < 6) {
            toast("密码不能少于6位")
            result = false
        }
        return result
    }

    /**
     * 校验密码确认
     */
    private fun checkPassword2(): Boolean {
        var result = true
        if (passwordEdit2.text.toString().isBlank()) {
            toast("请输入密码")
            result = false
        }
        if (passwordEdit2.text.length < 6) {
            toast("密码不能少于6位")
            result = false
        }
        // This is an exact text comparison, so extra spaces count as a mismatch.
        if (passwordEdit1.text.toString() != passwordEdit2.text.toString()) {
            toast("密码不一致")
            result = false
        }
        return result
    }

    /**
     * 校验验证码
     */
    private fun checkVerificationCode(): Boolean {
        var result = true
        // If the field was edited after the code was sent, or no code was ever requested (regPhone
        // is "" and the field is not empty), the text differs and this check fails.
        regPhone?.let {
            if (it != phoneEdit.text.toString()) {
                toast("未获取验证码")
                result = false
            }
        }
        if (verificationCodeEdit.text.toString().isBlank()) {
            toast("请输入验证码")
            result = false
        }
        return result
    }
}
