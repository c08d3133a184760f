/*
 * Checks the app's HTTP layer against the test server. It covers the token going with each call,
 * reply codes leading to a toast or to the login screen, passwords going in the form body, and
 * failed requests being reported without a crash. Some tests use the app's ApiServiceClient and
 * screens. Others build a bare OkHttp client or Retrofit service to look at the raw requests. One
 * test stops the shared server and restarts it on the same port in finally, because the app and
 * the other tests use TestServer.url.
 */
package com.valtabex.android.babyhome_merchant

import android.widget.TextView
import com.valtabex.android.babyhome_merchant.api.ApiServiceClient
import com.valtabex.android.babyhome_merchant.ui.login.LoginActivity
import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import com.valtabex.android.babyhome_merchant.ui.my.setting.FeedBackActivity
import com.valtabex.android.common.Constant
import com.valtabex.android.babyhome_merchant.api.AppHttpInterceptor
import com.valtabex.android.babyhome_merchant.api.LoginService
import com.valtabex.android.common.getDateFormatGson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import server.MerchantServer.Companion.SEED_PHONE

class HttpTest : AppTest() {
    /**
     * Fills in the feedback form and taps submit without waiting, and each caller waits for the
     * outcome it expects.
     */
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
        // nanoTime makes each text unique, so feedback stored by earlier calls cannot match.
        val texts = listOf("HttpTest 第一条 ${System.nanoTime()}", "HttpTest 第二条 ${System.nanoTime()}")
        for (text in texts) {
            val screen = feedBack(text)
            waitUntil { screen.isFinishing }
        }
        // Both texts reaching the seed merchant's record, in order, shows the server accepted the
        // token on each call.
        assertEquals(texts, seed.feedbacks.filter { it in texts })
        assertEquals(SEED_PHONE, runBlocking { ApiServiceClient.apiService.refreshInfo() }.data.user.mobile)
    }

    @Test
    fun code8007OpensPasswordLogin() {
        login()
        // A token the server does not know gets code 8007. The app then toasts, opens password
        // login, keeps the current screen and stores no feedback.
        Constant.TOKEN = "expired"
        val text = "HttpTest 失效 ${System.nanoTime()}"
        val screen = feedBack(text)
        waitUntil { lastToast() == "登录已失效，请重新登录" }
        assertEquals(PasswordLoginActivity::class.java.name, startedClass(screen))
        assertFalse(screen.isFinishing)
        assertFalse(server.merchants.any { text in it.feedbacks })
    }

    @Test
    fun passwordsTravelInTheRequestBodyNotInTheUrl() {
        val sent = mutableListOf<Request>()
        // The interceptor records each request before passing it on, so the loop can inspect every
        // URL and body sent.
        val client = OkHttpClient.Builder().addInterceptor { sent += it.request(); it.proceed(it.request()) }.build()
        val service = Retrofit.Builder().baseUrl(TestServer.url).client(client)
            .addConverterFactory(GsonConverterFactory.create(getDateFormatGson())).build().create(LoginService::class.java)
        // 1000 is the success code, so the password login must succeed with the seed password.
        assertEquals(1000, runBlocking { service.passwordLogin(SEED_PHONE, "123456", 3) }.code)
        runBlocking { service.updatePassword(SEED_PHONE, "654321", "000000", 3) }
        for (request in sent) {
            assertNull(request.url.queryParameter("password"))
            // The body is written into a Buffer to read it as text, and the !! requires each
            // recorded request to have a body.
            assertTrue(Buffer().also { request.body!!.writeTo(it) }.readUtf8().contains("password="))
        }
    }

    @Test
    fun aReplyThatIsNotJsonFailsTheCall() {
        // AppHttpInterceptor alone, given a page path instead of an API reply, turns the reply
        // that is not JSON into an IOException.
        val client = OkHttpClient.Builder().addInterceptor(AppHttpInterceptor()).build()
        assertThrows(IOException::class.java) { client.newCall(Request.Builder().url(TestServer.url + "page/user").build()).execute() }
    }

    @Test
    fun aFailedRequestIsReportedInsteadOfCrashing() {
        // The port is saved so the server comes back at the address the app still points to.
        val port = URI(TestServer.url).port
        server.stop()
        try {
            agreed()
            val screen = launch(PasswordLoginActivity::class.java)
            // The screen's own getConfig call fails first and is reported alike.
            waitUntil { ShadowToast.shownToastCount() == 1 }
            screen.type(R.id.phoneEdit, SEED_PHONE)
            screen.type(R.id.passwordEdit, "123456")
            screen.click(R.id.login)
            waitUntil { ShadowToast.shownToastCount() == 2 }
            assertEquals("网络请求失败，请稍后重试", lastToast())
            // After the failure the loading dialog is closed and IS_LOGIN stays false.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertFalse(Constant.IS_LOGIN)
        } finally {
            server.start(port)
        }
    }

    @Test
    fun code500ToastsMessageAndLeavesBodyToCaller() {
        // The live LoginActivity lets the client's toasts show. A 500 reply is both toasted and
        // returned to the caller, and here no activity is started.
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
