/*
 * Collects a phone number, an SMS verification code, a password typed twice and a school, checks
 * them locally, then registers a merchant account through LoginViewModel. The school comes back
 * from SchoolSelectorActivity through onActivityResult. The code button first asks whether the
 * phone is already registered, requests a code only if it is not, and records that phone in
 * regPhone. On submit, any response code of 1000 closes the screen; when the user type value is
 * also 3, login state is stored in Constant and App, a login event is posted, phone and token are
 * cached and a push alias is set.
 */
package com.valtabex.android.babyhome_merchant.ui.login.merchant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.App
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.login.LoginViewModel
import com.valtabex.android.common.Constant
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.entity.IdEntity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.RxTimeHelper
import cn.jpush.android.api.JPushInterface
import kotlinx.android.synthetic.main.activity_merchant_register.*
import kotlin.concurrent.thread
import splitties.toast.toast

class MerchantRegisterActivity : WhiteActionBarActivity() {
    internal val viewModel: LoginViewModel by viewModels()
    /**
     * Id -1 means no school has been chosen yet; checkSchool blocks submission until
     * onActivityResult replaces this entity.
     */
    private var schoolEntity = IdEntity(-1, "")
    /**
     * Phone that last received a code request; it is set only inside the getVerificationCode
     * callback, so editing the phone afterwards makes checkVerificationCode fail.
     */
    var regPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_register)
        setActionBarTitle("商家入驻")
        school.setOnClickListener {
            // Request code 201 must match the check in onActivityResult, and the current selection
            // is passed along under the key "school".
            Internals.internalStartActivityForResult(
                this,
                SchoolSelectorActivity::class.java,
                201,
                arrayOf("school" to schoolEntity)
            )
        }
        verificationCodeText.setOnClickListener {
            if (checkPhone()) {
                loading(true)
                // The 60-second countdown is registered with addDisposable; every nonzero tick
                // keeps the button disabled and shows the seconds left, and the 0 tick enables it
                // again.
                addDisposable(RxTimeHelper.countdown(60).subscribe {
                    if (it == 0) {
                        verificationCodeText.isClickable = true
                        verificationCodeText.text = "获取验证码"
                    } else {
                        verificationCodeText.isClickable = false
                        verificationCodeText.text = "${it}秒后获取"
                    }
                })
                getVerificationCode()
                // Disabled at once so a second tap cannot start another countdown before the first
                // tick arrives.
                verificationCodeText.isClickable = false
            }
        }
        okBtn.setOnClickListener {
            merchantRegister()
        }
    }

    private fun merchantRegister() {
        // The checks run left to right and && stops at the first failure, so only the first
        // failing field shows its toast.
        if (checkPhone() && checkVerificationCode() && checkPassword1() && checkPassword2() && checkSchool()) {
            val phone = phoneEdit.text.toString()
            val code = verificationCodeEdit.text.toString()
            // Only the second password field is sent; checkPassword2 has already required it to
            // equal the first.
            val password = passwordEdit2.text.toString()
            viewModel.register(
                phone,
                code,
                password,
                schoolEntity.id,
                intent.getStringExtra("openId"),
                intent.getStringExtra("unionId")
            ) {
                toast(it.message)
                // The server message is always shown; only code 1000 reaches finish(), and only a
                // user type value of 3 sets login state.
                if (1000 == it.code) {
                    if (it.data.user.type.value == 3) {
                        Constant.IS_LOGIN = true
                        // A blank token leaves the existing Constant.TOKEN unchanged, although the
                        // same token is still written to the local cache below.
                        if (!it.data.token.isBlank())
                            Constant.TOKEN = it.data.token
                        App.loginEntity = it.data
                        App.isOrderOpen = it.data.user.isShopOpen == 1
                        postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")

                        localCache(Constant.USER_PHONE_KEY, phoneEdit.text.toString())
                        localCache(
                            Constant.USER_PASSWORD_KEY,
                            ""
                        )
                        localCache(Constant.TOKEN_KEY, it.data.token)
                        //注册JPUSH
                        thread {
                            // The alias is the new user's id, and the call runs on a separate
                            // thread rather than the main thread.
                            JPushInterface.setAlias(
                                this.applicationContext,
                                Constant.JG_SEQUENCE,
                                it.data.user.id.toString()
                            );
                        }
                    }
                    finish()
                }
            }

        }
    }

    internal fun getVerificationCode() {
        // The caller has switched loading on; both branches switch it off. A registered phone
        // requests no code and leaves regPhone unchanged.
        viewModel.verificationMobile(phoneEdit.text.toString()) { registered ->
            if (!registered) {
                viewModel.getVerificationCode(phoneEdit.text.toString(), 1) {
                    regPhone = phoneEdit.text.toString()
                    loading(false)
                }
            } else {
                toast("该手机号已注册")
                loading(false)
            }
        }
    }

    private fun checkSchool(): Boolean {
        val flag = schoolEntity.id != -1
        if (!flag) toast("选择学校")
        return flag
    }

    internal fun checkPhone(): Boolean {
        if (!phoneEdit.text.toString().isBlank() && isMobileNO(phoneEdit.text.toString())) {
            return true
        }
        toast("请输入正确的手机号")
        return false
    }

    private fun checkPassword1(): Boolean {
        var bool = true
        if (passwordEdit1.text.toString().isBlank()) {
            toast("请输入密码")
            bool = false
        }
        // These checks do not return early, so an empty field fails both and shows two toasts in a
        // row.
        if (passwordEdit1.text.length < 6) {
            bool = false
            toast("密码不能少于6位")
        }
        return bool
    }

    private fun checkPassword2(): Boolean {
        var bool = true
        if (passwordEdit2.text.toString().isBlank()) {
            toast("请输入密码")
            bool = false
        }
        if (passwordEdit2.text.length < 6) {
            bool = false
            toast("密码不能少于6位")
        }
        val p1 = passwordEdit1.text.toString()
        val p2 = passwordEdit2.text.toString()
        // The comparison is exact, so a password that differs only by trailing spaces is rejected.
        if (p1 != p2) {
            toast("密码不一致")
            bool = false
        }
        return bool
    }

    private fun checkVerificationCode(): Boolean {
        var bool = true
        // If a code was requested for one number and the phone field was then changed, this check
        // fails even when a code has been typed.
        if (regPhone != phoneEdit.text.toString()) {
            bool = false
            toast("未获取验证码")
        }
        if (verificationCodeEdit.text.toString().isBlank()) {
            toast("请输入验证码")
            bool = false
        }
        return bool
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three conditions must hold, so a cancelled selector keeps the previous school.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == 201) {
            // The cast expects the selector to put an IdEntity under the key "school" in its
            // result.
            schoolEntity = data.getSerializableExtra("school") as IdEntity
            school.text = schoolEntity.name
        }
    }
}
