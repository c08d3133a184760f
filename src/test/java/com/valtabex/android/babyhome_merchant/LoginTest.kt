/*
 * Covers password login, login with a cached token, login with an SMS code and password reset
 * through the login screens. Each test checks the toasts, the cached values and the activity
 * started next. Tests add extra merchants with merchant, read sent codes with smsCode, and wait on
 * Constant.IS_LOGIN, which turns true once a login succeeds. Tests on the password screen accept
 * the user agreement first, by clicking ok on its prompt or through agreed().
 * codeLoginWithCountdown replaces RxJava's computation scheduler with a TestScheduler to step the
 * 60-second countdown, and resets the plugins in finally.
 */
package com.valtabex.android.babyhome_merchant

import android.view.View
import android.widget.CheckBox
import com.valtabex.android.babyhome_merchant.ui.MainActivity
import com.valtabex.android.babyhome_merchant.ui.login.LoginActivity
import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import com.valtabex.android.babyhome_merchant.ui.login.ResetPasswordActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantAuditActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.UploadMerchantInfoActivity
import com.valtabex.android.common.Constant
import com.valtabex.android.common.entity.Enum
import com.valtabex.android.common.getLocalCache
import com.valtabex.android.common.localCache
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Merchant
import server.MerchantServer.Companion.SEED_PHONE
import java.util.concurrent.TimeUnit

class LoginTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The empty default makes a missing key read as "", which is what the assertions compare
     * against.
     */
    private fun cached(key: String) = app.getLocalCache(key, "")
    private fun toasted(text: String) = ShadowToast.showedToast(text)

    /** A registered merchant of this file (password 123456 when new), added to the stand-in's records. */
    private fun merchant(phone: String) = synchronized(server) {
        server.merchants.find { it.mobile == phone }
            ?: Merchant(1_000_000_000 + phone.takeLast(5).toInt(), phone, "123456", schoolId = 1, name = "商家" + phone.takeLast(4))
                .also { server.merchants.add(it) }
    }

    /** The code the stand-in sent to [phone] by "SMS". */
    private fun smsCode(phone: String) = synchronized(server) { server.codes[phone] }


    @Test
    fun passwordLoginAfterAgreementCachesAccountAndOpensMain() {
        val screen = launch(PasswordLoginActivity::class.java)
        // The first launch shows the agreement prompt. Clicking ok ticks the box and clears
        // IS_FIRST.
        assertTrue(texts(screen).any { it.startsWith("请务必仔细阅读《用户协议》以及《隐私协议》") })
        screen.click(R.id.ok)
        assertTrue(screen.findViewById<CheckBox>(R.id.isAgree).isChecked)
        assertFalse(app.getLocalCache(Constant.IS_FIRST, true))
        screen.type(R.id.phoneEdit, SEED_PHONE)
        screen.type(R.id.passwordEdit, "123456")
        screen.click(R.id.login)
        waitUntil { Constant.IS_LOGIN }
        assertEquals(MainActivity::class.java.name, startedClass(screen))
        assertTrue(screen.isFinishing)
        assertEquals(SEED_PHONE, App.loginEntity!!.user.mobile)
        // After password login only the phone and token are cached, and the password key stays
        // empty.
        assertEquals(listOf(SEED_PHONE, "", Constant.TOKEN),
            listOf(Constant.USER_PHONE_KEY, Constant.USER_PASSWORD_KEY, Constant.TOKEN_KEY).map { cached(it) })
        assertTrue(Constant.TOKEN.isNotBlank())
    }

    @Test
    fun cachedTokenLogsInThroughRefreshInfo() {
        login()
        val token = Constant.TOKEN
        // Clearing the in-memory login while the token stays in the cache leaves refreshInfo as
        // the only way back in.
        Constant.IS_LOGIN = false
        Constant.TOKEN = ""
        App.loginEntity = null
        agreed()
        app.localCache(Constant.TOKEN_KEY, token)
        val screen = launch(PasswordLoginActivity::class.java)
        assertTrue(screen.findViewById<CheckBox>(R.id.isAgree).isChecked)
        waitUntil { Constant.IS_LOGIN }
        assertEquals(token, Constant.TOKEN)
        assertEquals(SEED_PHONE, App.loginEntity!!.user.mobile)
        assertEquals(MainActivity::class.java.name, startedClass(screen))
    }

    @Test
    fun loginRoutesByAuthStatus() {
        val merchant = merchant("13910010001")
        agreed()
        val screen = launch(PasswordLoginActivity::class.java)
        // Status 1 leads to the info upload, 2 and 4 to the audit screen with the status passed as
        // an Enum, and 3 to main. Only main finishes the login screen, so the loop can keep using
        // it.
        for ((status, target) in listOf(1 to UploadMerchantInfoActivity::class.java, 2 to MerchantAuditActivity::class.java,
            4 to MerchantAuditActivity::class.java, 3 to MainActivity::class.java)) {
            merchant.authStatus = status
            // Resetting IS_LOGIN lets the wait detect the next login.
            Constant.IS_LOGIN = false
            screen.type(R.id.phoneEdit, merchant.mobile!!)
            screen.type(R.id.passwordEdit, merchant.password!!)
            screen.click(R.id.login)
            waitUntil { Constant.IS_LOGIN }
            val intent = shadowOf(screen).nextStartedActivity
            assertEquals(target.name, intent.component!!.className)
            if (status == 2 || status == 4) assertEquals(status, (intent.getSerializableExtra("authStatus") as Enum).value)
            assertEquals(status == 3, screen.isFinishing)
        }
    }

    @Test
    fun passwordLoginRefusesBadPhoneAndWrongPassword() {
        agreed()
        val screen = launch(PasswordLoginActivity::class.java)
        screen.type(R.id.passwordEdit, "123456")
        // A phone with ten digits, a leading 12, twelve digits or a letter is refused before any
        // request, so the toast is checked at once without waiting.
        for (phone in listOf("", "1380000000", "12800000001", "138000000011", "1380000000a")) {
            ShadowToast.reset()
            screen.type(R.id.phoneEdit, phone)
            screen.click(R.id.login)
            assertEquals(phone, "请输入正确的手机号", lastToast())
        }
        screen.type(R.id.phoneEdit, SEED_PHONE)
        screen.type(R.id.passwordEdit, "654321")
        screen.click(R.id.login)
        waitUntil { lastToast() == "账号或密码错误" }
        assertFalse(Constant.IS_LOGIN)
        // A failed login leaves the cached token empty.
        assertEquals("", cached(Constant.TOKEN_KEY))
        assertNull(startedClass(screen))
    }

    @Test
    fun codeLoginWithCountdown() {
        val clock = TestScheduler()
        // Every use of the computation scheduler goes to clock, so the countdown moves only when
        // the clock is advanced.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val screen = launch(LoginActivity::class.java)
            screen.type(R.id.phoneEdit, SEED_PHONE)
            screen.click(R.id.verificationCodeText)
            // triggerActions runs the countdown's first tick at time zero, so the label reads 60.
            clock.triggerActions()
            idle()
            assertEquals("60秒后获取", screen.text(R.id.verificationCodeText))
            assertFalse(screen.findViewById<View>(R.id.verificationCodeText).isClickable)
            waitUntil { screen.verificationCode.isNotEmpty() }
            screen.type(R.id.codeEdit, smsCode(SEED_PHONE)!!)
            screen.click(R.id.login)
            waitUntil { Constant.IS_LOGIN }
            assertEquals(MainActivity::class.java.name, startedClass(screen))
            assertEquals(SEED_PHONE, cached(Constant.USER_PHONE_KEY))
            assertEquals(Constant.TOKEN, cached(Constant.TOKEN_KEY))
            // After 59 seconds one second remains. One more ends the countdown and makes the text
            // clickable again.
            clock.advanceTimeBy(59, TimeUnit.SECONDS)
            idle()
            assertEquals("1秒后获取", screen.text(R.id.verificationCodeText))
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            idle()
            assertEquals("获取验证码", screen.text(R.id.verificationCodeText))
            assertTrue(screen.findViewById<View>(R.id.verificationCodeText).isClickable)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun codeLoginChecksPhoneAndCode() {
        val screen = launch(LoginActivity::class.java)
        screen.type(R.id.phoneEdit, "1380000000")
        screen.click(R.id.verificationCodeText)
        assertEquals("请输入正确的手机号", lastToast())
        assertEquals("获取验证码", screen.text(R.id.verificationCodeText))
        screen.type(R.id.phoneEdit, "13910019999")
        screen.click(R.id.verificationCodeText)
        // An unregistered number is refused by the server, and no code is stored on the screen.
        waitUntil { lastToast() == "该手机号未注册" }
        assertEquals("", screen.verificationCode)
        screen.type(R.id.phoneEdit, SEED_PHONE)
        screen.click(R.id.verificationCodeText)
        waitUntil { screen.verificationCode.isNotEmpty() }
        screen.click(R.id.login)
        assertTrue(toasted("请输入验证码"))
        // Appending a digit makes the code one character longer than the sent one, so it can never
        // match.
        screen.type(R.id.codeEdit, smsCode(SEED_PHONE)!!.reversed() + "0")
        screen.click(R.id.login)
        assertEquals("验证码不正确", lastToast())
        idle()
        assertFalse(Constant.IS_LOGIN)
        assertNull(startedClass(screen))
    }

    @Test
    fun resetPasswordThenLogsOut() {
        val merchant = merchant("13910010002")
        login(merchant.mobile!!, merchant.password!!)
        // Caching the token and password first lets the test check that the reset clears both.
        app.localCache(Constant.TOKEN_KEY, Constant.TOKEN)
        app.localCache(Constant.USER_PASSWORD_KEY, merchant.password!!)
        val screen = launch(ResetPasswordActivity::class.java)
        // The phone is prefilled from the login and masked, keeping the first three and last four
        // digits.
        assertEquals("139****0002", screen.text(R.id.phoneEdit))
        screen.click(R.id.verificationCodeText)
        waitUntil { screen.regPhone.isNotEmpty() }
        // Reversing the old password and adding x gives a different password of at least six
        // characters.
        val password = merchant.password!!.reversed() + "x"
        screen.type(R.id.verificationCodeEdit, smsCode(merchant.mobile!!)!!)
        screen.type(R.id.passwordEdit1, password)
        screen.type(R.id.passwordEdit2, password)
        screen.click(R.id.okBtn)
        waitUntil { !Constant.IS_LOGIN }
        assertEquals(password, merchant.password)
        assertEquals("密码设置成功", lastToast())
        assertEquals("", Constant.TOKEN)
        assertEquals(listOf("", ""), listOf(Constant.TOKEN_KEY, Constant.USER_PASSWORD_KEY).map { cached(it) })
        assertTrue(screen.isFinishing)
        assertEquals(PasswordLoginActivity::class.java.name, startedClass(screen))
    }

    @Test
    fun resetPasswordChecksItsFields() {
        val merchant = merchant("13910010003")
        val old = merchant.password
        val screen = launch(ResetPasswordActivity::class.java)
        screen.type(R.id.phoneEdit, "1391001000")
        screen.click(R.id.okBtn)
        assertEquals("请输入正确的手机号", lastToast())
        screen.type(R.id.phoneEdit, merchant.mobile!!)
        screen.click(R.id.okBtn)
        // Tapping ok before a code has been requested is refused.
        assertTrue(toasted("未获取验证码"))
        screen.click(R.id.verificationCodeText)
        waitUntil { screen.regPhone.isNotEmpty() }
        screen.click(R.id.okBtn)
        assertEquals("请输入验证码", lastToast())
        screen.type(R.id.verificationCodeEdit, smsCode(merchant.mobile!!)!!.reversed() + "0")
        // The cases show the order of checks: empty first, then either field under six characters,
        // then a mismatch. That is why 123456 with 12345 still gets the length message.
        for ((first, second, message) in listOf(Triple("", "", "请输入密码"), Triple("12345", "12345", "密码不能少于6位"),
            Triple("123456", "12345", "密码不能少于6位"), Triple("123456", "1234567", "密码不一致"))) {
            ShadowToast.reset()
            screen.type(R.id.passwordEdit1, first)
            screen.type(R.id.passwordEdit2, second)
            screen.click(R.id.okBtn)
            assertTrue("$first/$second", toasted(message))
        }
        // Matching valid passwords pass the screen's checks, but the server refuses the wrong code
        // and the password stays as it was.
        screen.type(R.id.passwordEdit2, "123456")
        screen.click(R.id.okBtn)
        waitUntil { lastToast() == "验证码错误" }
        assertEquals(old, merchant.password)
        assertNull(startedClass(screen))
    }
}
