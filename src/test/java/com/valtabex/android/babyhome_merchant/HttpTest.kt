package com.valtabex.android.babyhome_merchant

import android.widget.TextView
import com.valtabex.android.babyhome_merchant.api.ApiServiceClient
import com.valtabex.android.babyhome_merchant.ui.login.LoginActivity
import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import com.valtabex.android.babyhome_merchant.ui.my.setting.FeedBackActivity
import com.valtabex.android.common.Constant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import server.MerchantServer.Companion.SEED_PHONE

class HttpTest : AppTest() {
    private fun feedBack(text: String): FeedBackActivity {
        val screen = launch(FeedBackActivity::class.java)
        screen.findViewById<TextView>(R.id.content).text = text
        screen.findViewById<TextView>(R.id.submit).performClick()
        return screen
    }

    @Test
    fun tokenGoesWithEachCall() {
        login()
        val seed = server.merchants.first { it.mobile == SEED_PHONE }
        val texts = listOf("HttpTest 第一条 ${System.nanoTime()}", "HttpTest 第二条 ${System.nanoTime()}")
        for (text in texts) {
            val screen = feedBack(text)
            waitUntil { screen.isFinishing }
        }
        assertEquals(texts, seed.feedbacks.filter { it in texts })
        assertEquals(SEED_PHONE, runBlocking { ApiServiceClient.apiService.refreshInfo() }.data.user.mobile)
    }

    @Test
    fun code8007OpensPasswordLogin() {
        login()
        Constant.TOKEN = "expired"
        val text = "HttpTest 失效 ${System.nanoTime()}"
        val screen = feedBack(text)
        waitUntil { lastToast() == "登录已失效，请重新登录" }
        assertEquals(PasswordLoginActivity::class.java.name, startedClass(screen))
        assertFalse(screen.isFinishing)
        assertFalse(server.merchants.any { text in it.feedbacks })
    }

    @Test
    fun code500ToastsMessageAndLeavesBodyToCaller() {
        val screen = launch(LoginActivity::class.java)
        val ok = runBlocking { ApiServiceClient.loginApiService.verificationMobile(SEED_PHONE, 2) }
        idle()
        assertEquals(1000, ok.code)
        assertNull(lastToast())
        val refused = runBlocking { ApiServiceClient.loginApiService.passwordLogin(SEED_PHONE, "wrong", 2) }
        idle()
        assertEquals(500 to "账号或密码错误", refused.code to refused.message)
        assertEquals("账号或密码错误", lastToast())
        assertNull(startedClass(screen))
    }
}
