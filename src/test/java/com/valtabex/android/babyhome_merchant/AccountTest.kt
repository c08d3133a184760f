package com.valtabex.android.babyhome_merchant

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import com.valtabex.android.babyhome_merchant.ui.my.setting.AccountManagementActivity
import com.valtabex.android.babyhome_merchant.ui.my.setting.FeedBackActivity
import com.valtabex.android.babyhome_merchant.ui.my.setting.ResetPhoneActivity
import com.valtabex.android.common.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

class AccountTest : MineScreens() {
    @Test
    fun accountScreenOpensAgreementsClearsCacheAndLogsOut() {
        approvedMerchant("13910040021")
        // 4096 bytes placed in the cache directory should read as 4KB: 4096/1024 is 4.0, printed
        // without the trailing zero.
        File(RuntimeEnvironment.getApplication().cacheDir, "t4.tmp").writeBytes(ByteArray(4096))
        val account = launch(AccountManagementActivity::class.java)
        assertEquals("4KB", account.text(R.id.cacheSize))
        ViewModelProvider(account)[AppViewModel::class.java].getConfig { App.config = it }
        waitUntil { App.config?.useShopUrl?.startsWith(TestServer.url) == true }
        // The phone number shows with its middle four digits masked.
        assertEquals("139****0021", account.text(R.id.phone))
        mapOf(R.id.userAgreement to ("用户协议" to "page/useShop"), R.id.privacy to ("隐私协议" to "page/privacyShop")).forEach { (id, page) ->
            account.click(id)
            val (title, path) = page
            val web = shadowOf(account).nextStartedActivity
            assertEquals(title to TestServer.url + path, web.getStringExtra("title") to web.getStringExtra("path"))
        }
        account.click(R.id.cacheSizeLayout)
        // Advancing the main looper 800 ms lets the clearing step finish before the label and
        // directory are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        // After clearing, the size label is empty and the cache directory holds no files.
        assertEquals("" to 0, account.text(R.id.cacheSize) to account.cacheDir.list()!!.size)
        account.click(R.id.logout)
        assertEquals(PasswordLoginActivity::class.java.name, startedClass(account))
        assertEquals(false to "", Constant.IS_LOGIN to Constant.TOKEN)
    }

    @Test
    fun cancellingTheAccountRemovesItAndLogsOut() {
        approvedMerchant("13910040022")
        val account = launch(AccountManagementActivity::class.java)
        account.click(R.id.cancellationUser)
        // Cancellation first asks for confirmation; only pressing ok removes the merchant on the
        // server.
        assertTrue(texts(account).contains("注销后无法恢复,确定要注销用户吗?"))
        account.click(com.valtabex.android.common.R.id.ok)
        waitUntil { !Constant.IS_LOGIN }
        assertTrue(server.merchants.none { it.mobile == "13910040022" })
        assertEquals("账号已注销", lastToast())
        assertEquals(PasswordLoginActivity::class.java.name, startedClass(account))
    }

    @Test
    fun changingThePhoneNeedsTheCodeSentToItAndLogsOut() {
        val me = approvedMerchant("13910040023")
        val reset = launch(ResetPhoneActivity::class.java)
        reset.type(R.id.phoneEdit, "13910040024")
        reset.type(R.id.verificationCodeEdit, "123456")
        reset.click(R.id.okBtn)
        // Submitting before any code is requested is refused with a toast.
        assertEquals("未获取验证码", lastToast())
        reset.click(R.id.verificationCodeText)
        waitUntil { reset.regPhone == "13910040024" }
        reset.type(R.id.verificationCodeEdit, server.codes.getValue("13910040024"))
        reset.click(R.id.okBtn)
        waitUntil { !Constant.IS_LOGIN }
        // The merchant record should carry the new number once the change succeeds.
        assertEquals("13910040024", me.mobile)
        assertEquals("手机号修改成功，请重新登录", lastToast())
        assertEquals(PasswordLoginActivity::class.java.name, startedClass(reset))
    }

    @Test
    fun feedbackIsSentAndBlankRefused() {
        val me = approvedMerchant("13910040025")
        val feedback = launch(FeedBackActivity::class.java)
        // Content that is only whitespace is refused, just like empty content.
        feedback.type(R.id.content, "  ")
        feedback.click(R.id.submit)
        assertEquals("请填写反馈内容", lastToast())
        feedback.type(R.id.content, "希望增加夜间模式")
        // The counter shows characters typed out of 500, and each of the 8 Chinese characters
        // counts as one.
        assertEquals("8/500", feedback.text(R.id.count))
        feedback.click(R.id.submit)
        // The screen finishes once the server accepts the feedback.
        waitUntil { feedback.isFinishing }
        assertEquals(listOf("希望增加夜间模式"), me.feedbacks)
    }
}
