package com.valtabex.android.babyhome_merchant

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.valtabex.android.babyhome_merchant.ui.MainActivity
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.io.File
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.OkHttpClient

/**
 * The host's part of the README's start command (not a test; the normal test run leaves it out):
 * starts the server stand-in, lets Robolectric create AppApplication and launch the launcher
 * activity as Android does, follows the screen it opens, prints what that screen shows and, where
 * native graphics are on (x86_64), saves it as target/app-start.png.
 */
class AppStart : AppTest() {
    private val okhttpLog = Logger.getLogger(OkHttpClient::class.java.name)

    @Test
    fun start() {
        okhttpLog.level = Level.OFF
        println("server stand-in: ${TestServer.url}")
        var screen: Activity = launch(MainActivity::class.java)
        while (true) screen = runCatching { next(screen) }.getOrNull() ?: break
        idle()
        println("screen: ${screen.javaClass.simpleName}")
        texts(screen).filter { it.isNotBlank() }.forEach { println("  $it") }
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val view = screen.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target").mkdirs()
            File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("saved target/app-start.png")
        }
    }
}
