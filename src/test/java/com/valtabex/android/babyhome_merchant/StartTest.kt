/*
 * Checks what MainActivity does at start. Logged out, it only starts the password login screen.
 * Logged in, it shows three tabs, loads the config and cancel reasons, starts a service and offers
 * an APK newer than the app, which it then downloads. The battery test replays a return to the
 * tabs and counts the battery-optimisation requests. The update test publishes a 1.5 MB file on
 * the server, follows the offer through UpdateActivity and expects a package-archive view intent
 * through the app's file provider, with the downloaded bytes in the cache directory. Afterwards
 * the server's apk entries are put back.
 */
package com.valtabex.android.babyhome_merchant

import android.app.AlertDialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.flyco.tablayout.CommonTabLayout
import com.cretin.www.cretinautoupdatelibrary.utils.UpdateActivity
import com.valtabex.android.babyhome_merchant.ui.MainActivity
import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class StartTest : AppTest() {
    @Test
    fun batteryPromptIsNotRepeatedOnReturnToTheTabs() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // This is the lifecycle a screen goes through when the user comes back to it, so a
            // prompt made in start or resume would show up a second time.
            main.pause().stop().restart().start().resume()
            idle()
            // Drains every started activity but counts only the battery request; one request means
            // the prompt came at setup and was not repeated on the return.
            val prompts = generateSequence { shadowOf(main.get()).nextStartedActivity }.count { it.action == Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS }
            assertEquals(1, prompts)
        } finally {
            // Runs even when the assertion fails, so the activity is always torn down.
            main.pause().stop().destroy()
        }
    }

    @Test
    fun launcherOpensPasswordLoginWhenLoggedOut() {
        val main = launch(MainActivity::class.java)
        // generateSequence stops at the first null, so this lists every screen started and skips
        // intents that have no component.
        val screens = generateSequence { shadowOf(main).nextStartedActivity }.mapNotNull { it.component?.className }.toList()
        assertEquals(listOf(PasswordLoginActivity::class.java.name), screens)
        // It stops there: no tabs, and so no calls without a token.
        assertNull(main.findViewById<View>(R.id.tabLayout))
    }

    @Test
    fun loggedInShowsThreeTabsLoadsCausesAndConfigAndDownloadsANewerApk() {
        login()
        // Copies the apk entries so that the finally block can write the originals back over what
        // publishApk set.
        val first = LinkedHashMap(server.apk)
        // 3 × 524288 bytes is 1.5 MiB, shown as "1.5 MB" in the offer; the cycling byte values
        // make the byte-by-byte comparison of the download meaningful.
        val file = ByteArray(3 * 524288) { it.toByte() }
        server.publishApk(2, "1.0.1", "修复已知问题", file)
        try {
            val main = launch(MainActivity::class.java)
            assertEquals(3, main.findViewById<CommonTabLayout>(R.id.tabLayout).tabCount)
            waitUntil { App.config != null && App.cancelReasonList.isNotEmpty() }
            assertEquals(server.refusalCauses.size, App.cancelReasonList.size)
            val app = shadowOf(main.application)
            assertNotNull(app.nextStartedService)
            // Each poll drains the application's started activities until one matches; any
            // non-matching intents drained on the way are dropped.
            fun started(match: (Intent) -> Boolean): Intent {
                var found: Intent? = null
                waitUntil { found = generateSequence { app.nextStartedActivity }.firstOrNull(match); found != null }
                return found!!
            }
            launch(UpdateActivity::class.java, started { it.component?.className == UpdateActivity::class.java.name })
            val offer = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(shadowOf(offer).message.endsWith("大小：1.5 MB"))
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            val install = started { it.action == Intent.ACTION_VIEW }
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("${main.packageName}.fileprovider", install.data!!.authority)
            // The expected file name carries the 2 passed to publishApk.
            assertArrayEquals(file, File(main.cacheDir, "update_2.apk").readBytes())
        } finally {
            server.apk.putAll(first)
        }
    }
}
