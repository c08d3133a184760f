/*
 * Plays the WeChat app's side of sign-in. answer builds a SendAuth response, sends it through the
 * SDK's MMessageActV2 channel and launches the WXEntryActivity that the channel started. A first
 * answer leads to BindPhoneActivity with an openId, and binding a registered phone stores that
 * openId on the merchant and logs in. A later answer with the same code then logs in directly,
 * without the bind screen. The second test covers a cancelled sign-in, the bind screen's phone
 * checks, and an unregistered phone being sent on to registration with its openId.
 */
package com.valtabex.android.babyhome_merchant

import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valtabex.android.babyhome_merchant.SignUp.registerAt
import com.valtabex.android.babyhome_merchant.SignUp.sentCode
import com.valtabex.android.babyhome_merchant.ui.login.BindPhoneActivity
import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantRegisterActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.UploadMerchantInfoActivity
import com.valtabex.android.babyhome_merchant.wxapi.WXEntryActivity
import com.valtabex.android.common.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WeChatTest : AppTest() {
    /** The WeChat app answers the sign-in request: the SDK's channel starts WXEntryActivity with the response. */
    private fun answer(code: String?, errCode: Int = BaseResp.ErrCode.ERR_OK): WXEntryActivity {
        val app = RuntimeEnvironment.getApplication()
        // The response carries the given code and error code; the token key is added to the bundle
        // next to it.
        val resp = SendAuth.Resp().also { it.code = code; it.errCode = errCode }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=${Constant.WECHAT_APP_ID}"
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // The channel delivers the response by starting an activity, so the test takes that intent
        // and launches it itself.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, intent.component!!.className)
        return launch(WXEntryActivity::class.java, intent)
    }

    private fun requestCode(bind: BindPhoneActivity, phone: String) {
        bind.findViewById<EditText>(R.id.phoneEdit).setText(phone)
        bind.findViewById<TextView>(R.id.verificationCodeText).performClick()
    }

    @Test
    fun weChatAccountBindsPhoneThenLogsInDirectly() {
        val phone = "13910020101"
        // Binding only logs in for a phone that is already registered.
        registerAt(phone)
        val login = launch(PasswordLoginActivity::class.java)
        // The agreement box is ticked before the WeChat button is tapped.
        login.findViewById<CheckBox>(R.id.isAgree).performClick()
        login.findViewById<TextView>(R.id.wxLogin).performClick()

        // The same code is answered again below for the direct login.
        val entry = answer("wx-13910020101")
        waitUntil { entry.isFinishing }
        val bind = next(entry) as BindPhoneActivity
        val openId = bind.intent.getStringExtra("openId")!!
        assertFalse(Constant.IS_LOGIN)
        requestCode(bind, phone)
        waitUntil { bind.regPhone == phone }
        bind.findViewById<EditText>(R.id.verificationCodeEdit).setText(server.sentCode(phone))
        bind.findViewById<TextView>(R.id.okBtn).performClick()
        waitUntil { Constant.IS_LOGIN }
        assertEquals(phone, App.loginEntity!!.user.mobile)
        assertEquals(openId, server.merchants.single { it.mobile == phone }.openId)
        assertTrue(bind.isFinishing)
        assertEquals(UploadMerchantInfoActivity::class.java.name, startedClass(login))

        // Clears the login state so that the second answer has to log in on its own.
        Constant.IS_LOGIN = false
        App.loginEntity = null
        val again = answer("wx-13910020101")
        waitUntil { Constant.IS_LOGIN }
        assertEquals(phone, App.loginEntity!!.user.mobile)
        // This login's token is expected in Constant.TOKEN as well.
        assertEquals(Constant.TOKEN, App.loginEntity!!.token)
        assertTrue(again.isFinishing)
        assertEquals(UploadMerchantInfoActivity::class.java.name, startedClass(login))
    }

    @Test
    fun refusedSignInAndUnregisteredPhoneDoNotLogIn() {
        // A cancelled response carries no code.
        val cancelled = answer(null, BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("登录失败", lastToast())
        assertTrue(cancelled.isFinishing)
        // No screen is started after a refused sign-in.
        assertNull(startedClass(cancelled))

        val entry = answer("wx-13910020102")
        waitUntil { entry.isFinishing }
        val bind = next(entry) as BindPhoneActivity
        // Ten digits are refused before any request is made.
        requestCode(bind, "1391002010")
        assertEquals("请输入正确的手机号", lastToast())
        bind.findViewById<EditText>(R.id.phoneEdit).setText("13910020102")
        // A typed code is refused when none was requested.
        bind.findViewById<EditText>(R.id.verificationCodeEdit).setText("123456")
        bind.findViewById<TextView>(R.id.okBtn).performClick()
        assertEquals("未获取验证码", lastToast())

        requestCode(bind, "13910020102")
        // For an unregistered phone, the code request itself finishes the bind screen.
        waitUntil { bind.isFinishing }
        assertEquals("该手机号未注册, 请先注册", lastToast())
        val register = shadowOf(bind).nextStartedActivity
        assertEquals(MerchantRegisterActivity::class.java.name, register.component!!.className)
        assertEquals(bind.intent.getStringExtra("openId"), register.getStringExtra("openId"))
        assertFalse(Constant.IS_LOGIN)
    }
}
