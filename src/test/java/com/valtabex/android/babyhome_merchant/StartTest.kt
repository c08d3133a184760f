package com.valtabex.android.babyhome_merchant

import com.flyco.tablayout.CommonTabLayout
import com.cretin.www.cretinautoupdatelibrary.utils.UpdateActivity
import com.valtabex.android.babyhome_merchant.ui.MainActivity
import com.valtabex.android.babyhome_merchant.ui.login.PasswordLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun launcherOpensPasswordLoginWhenLoggedOut() {
        val main = launch(MainActivity::class.java)
        assertEquals(PasswordLoginActivity::class.java.name, startedClass(main))
    }

    @Test
    fun loggedInShowsThreeTabsLoadsCausesAndConfigAndOffersANewerApk() {
        login()
        server.apk["versionCode"] = 2
        val main = launch(MainActivity::class.java)
        assertEquals(3, main.findViewById<CommonTabLayout>(R.id.tabLayout).tabCount)
        waitUntil { App.config != null && App.cancelReasonList.isNotEmpty() }
        assertEquals(server.refusalCauses.size, App.cancelReasonList.size)
        assertNotNull(shadowOf(main.application).nextStartedService)
        val app = shadowOf(main.application)
        try {
            waitUntil { generateSequence { app.nextStartedActivity }.any { it.component?.className == UpdateActivity::class.java.name } }
        } finally {
            server.apk["versionCode"] = 1
        }
    }
}
