/*
 * Lets a logged-in user change their phone number. Tapping the code button checks the number,
 * starts a 60-second countdown on the button, and asks the view model whether the number is
 * already registered; a code is requested only if it is not. The OK button re-checks the number
 * and that a code was sent to exactly this number, then submits. A result code of 1000 clears
 * login state and cached credentials and returns to password login.
 */
package com.valtabex.android.babyhome_merchant.ui.my.setting

import android.os.Bundle
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.login.LoginViewModel
import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import com.valtabex.android.common.ActivityCollector
import com.valtabex.android.common.Constant
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.RxTimeHelper
import kotlinx.android.synthetic.main.activity_reset_phone.*
import splitties.toast.toast

class ResetPhoneActivity : WhiteActionBarActivity() {

    /**
     * Number the last code was sent to; empty until a code request's callback runs, so submitting
     * before that, or after editing the number, is rejected.
     */
    var regPhone = ""

    val viewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_phone)
        setActionBarTitle("修改手机号")

        verificationCodeText.setOnClickListener {

            if (checkPhone()) {

                loading(true)

                addDisposable(RxTimeHelper.countdown(60).subscribe {
                    // Each nonzero tick keeps the button disabled and shows the seconds left; a
                    // tick of 0 enables it again.
                    if (it != 0) {
                        verificationCodeText.isClickable = false
                        verificationCodeText.text = "${it}秒后获取"
                    } else {
                        verificationCodeText.isClickable = true
                        verificationCodeText.text = "获取验证码"
                    }
                })
                getVerificationCode()
                verificationCodeText.isClickable = false
            }
        }

        okBtn.setOnClickListener {
            updatePhone()
        }
    }

    private fun updatePhone() {

        if(checkPhone() && checkVerificationCode()){
            viewModel.updatePhone(phoneEdit.text.toString(), verificationCodeEdit.text.toString()){
                toast(it.message)
                // Only code 1000 logs out; any other result just shows its message.
                if (it.code == 1000){
                    //退出登录
                    logout()
                }
            }
        }
    }

    private fun logout(){

        /**
         *  退出登录后要做的事情
         *  1.登录状态改变为未登录
         *  2.token 改变为 ""
         *  3.本地缓存的token 和密码改为 ""
         */
        finish()
        Constant.IS_LOGIN = false
        Constant.TOKEN = ""
        localCache(Constant.TOKEN_KEY,"")
        localCache(Constant.USER_PHONE_KEY,"")
        localCache(Constant.USER_PASSWORD_KEY,"")
        //结束所有Activity
        ActivityCollector.finishAll()

        Internals.internalStartActivity(this, PasswordLoginActivity::class.java, emptyArray())
    }

    fun getVerificationCode() {
        viewModel.verificationMobile(this.phoneEdit.text.toString()) {
            // False means the number is free, so a code of type 1 is requested; both branches end
            // the loading state.
            if (!it) {
                viewModel.getVerificationCode(this.phoneEdit.text.toString(), 1) {
                    regPhone = phoneEdit.text.toString()
                    loading(false)
                }
            } else {
                toast("该手机号已注册")
                loading(false)
            }
        }
    }

    fun checkPhone():Boolean {
        // A blank field fails before isMobileNO runs; both failures show the same toast.
        if (phoneEdit.text.toString().isNullOrBlank() || !isMobileNO(
                phoneEdit.text.toString()
            )
        ) {
            toast("请输入正确的手机号")
            return false
        }else{
            return true
        }
    }

    private fun checkVerificationCode():Boolean{
        var flag = true
        // A mismatch is only recorded, so the empty-code check below still runs and both toasts
        // can appear.
        if (this.regPhone!= phoneEdit.text.toString()) {
            toast("未获取验证码")
            flag = false
        }
        if(verificationCodeEdit.text.toString().isNullOrBlank()) {
            toast("请输入验证码")
            return false
        }else{
            return flag
        }
    }

}
