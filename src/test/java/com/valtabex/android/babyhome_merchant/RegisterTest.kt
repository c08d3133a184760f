/*
 * Drives merchant sign-up through the login, registration and school-picker screens against the
 * MerchantServer held in `server`, then checks what the server stored and what the app keeps as
 * login state. SignUp holds the shared helpers: sentCode reads the code recorded for a phone under
 * the server's lock, registerAt makes the two registration calls directly, startedForResult takes
 * the last result request, and row lays a list out so its rows exist. A code can only be filled in
 * after it has been requested and regPhone matches the typed phone. The refusal test submits one
 * bad field at a time and records the toast each submit leaves.
 */
package com.valtabex.android.babyhome_merchant

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.babyhome_merchant.SignUp.row
import com.valtabex.android.babyhome_merchant.SignUp.sentCode
import com.valtabex.android.babyhome_merchant.SignUp.startedForResult
import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantRegisterActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.SchoolSelectorActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.UploadMerchantInfoActivity
import com.valtabex.android.common.Constant
import com.valtabex.android.common.entity.IdEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.MerchantServer

/** Sign-up helpers shared by the registration, WeChat and onboarding tests. */
object SignUp {
    /** The code the server stand-in "texted" to [phone]. */
    fun MerchantServer.sentCode(phone: String): String? = synchronized(this) { codes[phone] }

    /** Registers [phone] (password 123456) at the stand-in as the registration screen does. */
    fun registerAt(phone: String, schoolId: Int = 1) {
        // The result of the code request is sent back as authCode, so this call must come first;
        // schoolId goes into the body unquoted, as a JSON number.
        val code = standIn("api/login/getVerficationCode?mobile=$phone&type=1")
        standIn("api/login/register", """{"mobile":"$phone","authCode":"$code","password":"123456","schoolId":$schoolId,"type":3}""")
    }

    /** The intent [from] started last for a result, taken off both of Robolectric's lists of started activities. */
    fun startedForResult(from: Activity): Intent = shadowOf(from).run { nextStartedActivity; nextStartedActivityForResult.intent }

    /** The row at [position] of a list, laid out as on screen. */
    fun RecyclerView.row(position: Int): View {
        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView bind the rows that
        // fit; without it findViewHolderForAdapterPosition finds no holder.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        // A position that falls below the 1920-pixel height has no holder, and the !! throws.
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}

class RegisterTest : AppTest() {
    /**
     * Sets each (view id, text) pair; fields that are not listed keep their earlier text, which
     * the refusal test relies on between submits.
     */
    private fun fill(screen: Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }

    @Test
    fun registersWithSchoolAndOpensOnboarding() {
        val phone = "13910020001"
        val login = launch(PasswordLoginActivity::class.java)
        login.click(R.id.merchantRegister)
        val register = next(login) as MerchantRegisterActivity
        fill(register, R.id.phoneEdit to phone)
        register.click(R.id.verificationCodeText)
        // The sent code can only be read once the request has gone through, and regPhone matching
        // the typed phone is taken as that signal.
        waitUntil { register.regPhone == phone }
        fill(register, R.id.verificationCodeEdit to server.sentCode(phone)!!, R.id.passwordEdit1 to "abc123", R.id.passwordEdit2 to "abc123")

        register.click(R.id.school)
        val started = startedForResult(register)
        // The picker is launched with the very intent the register screen started for a result, so
        // its answer can be handed back below.
        val selector = launch(SchoolSelectorActivity::class.java, started)
        val list = selector.findViewById<RecyclerView>(R.id.recyclerView)
        // Waiting for every school to be in the adapter keeps row(1) from running on a half-filled
        // list.
        waitUntil { list.adapter!!.itemCount == server.schools.size }
        // Position 1 is the second school, so the stored merchant is expected to have schoolId 2.
        list.row(1).performClick()
        shadowOf(register).receiveResult(started, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        assertEquals("清华大学", register.findViewById<TextView>(R.id.school).text.toString())

        register.click(R.id.okBtn)
        // The merchant, the password and loginEntity are only checked once IS_LOGIN has turned
        // true.
        waitUntil { Constant.IS_LOGIN }
        val merchant = server.merchants.single { it.mobile == phone }
        assertEquals(2, merchant.schoolId)
        assertEquals("abc123", merchant.password)
        assertEquals(phone, App.loginEntity!!.user.mobile)
        assertTrue(register.isFinishing)
        assertEquals(UploadMerchantInfoActivity::class.java.name, startedClass(login))
    }

    @Test
    fun registrationRefusesBadInput() {
        val phone = "13910020002"
        val register = launch(MerchantRegisterActivity::class.java)
        val refusals = mutableListOf<String?>()
        // Each submit adds lastToast(), which may be null, so there is one entry per attempt to
        // line up with the expected list.
        fun submit(vararg fields: Pair<Int, String>) {
            fill(register, *fields)
            register.click(R.id.okBtn)
            refusals.add(lastToast())
        }
        // Seven digits are refused as a phone number before any other field is looked at.
        submit(R.id.phoneEdit to "1391002")
        // The phone and code are both valid in form, but no code has been requested yet.
        submit(R.id.phoneEdit to phone, R.id.verificationCodeEdit to "123456")
        register.click(R.id.verificationCodeText)
        waitUntil { register.regPhone == phone }
        submit(R.id.verificationCodeEdit to "")
        // Adds 1 to the sent code and wraps it into six zero-padded digits, so 123456 gives 123457
        // and 999999 gives 000000; the result never equals the sent code.
        val wrongCode = "%06d".format((server.sentCode(phone)!!.toInt() + 1) % 1000000)
        // The five-character passwords are refused locally before the wrong code can reach the
        // server.
        submit(R.id.verificationCodeEdit to wrongCode, R.id.passwordEdit1 to "abc12", R.id.passwordEdit2 to "abc12")
        submit(R.id.passwordEdit1 to "abc123", R.id.passwordEdit2 to "abc124")
        submit(R.id.passwordEdit2 to "abc123")
        assertEquals(listOf("请输入正确的手机号", "未获取验证码", "请输入验证码", "密码不能少于6位", "密码不一致", "选择学校"), refusals)

        register.click(R.id.school)
        val started = startedForResult(register)
        // Answers the picker request directly with an IdEntity under the "school" extra instead of
        // launching the picker.
        shadowOf(register).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("school", IdEntity(1, "北京大学")))
        register.click(R.id.okBtn)
        // With every local check passed, the wrong code goes to the server, and its refusal
        // arrives later as a toast.
        waitUntil { lastToast() == "验证码错误" }
        assertFalse(Constant.IS_LOGIN)
        assertNull(server.merchants.find { it.mobile == phone })

        // SEED_PHONE is already registered, so even the code request for it is refused.
        fill(register, R.id.phoneEdit to MerchantServer.SEED_PHONE)
        register.click(R.id.verificationCodeText)
        waitUntil { lastToast() == "该手机号已注册" }
    }
}
