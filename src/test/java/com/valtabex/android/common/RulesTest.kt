/*
 * Checks the common package's helpers with fixed inputs: money arithmetic and rounding, mobile and
 * ID-number checks, character classes, time and size formatting, Gson dates, preference caching
 * and AudioPlayer's clip timing. Most checks compare a whole list of outputs at once, so a failure
 * prints every case side by side. The audio tests collect each ShadowMediaPlayer the app creates
 * through a create listener, then drive the main looper by hand with AppTest's idle and waitUntil.
 */
package com.valtabex.android.common

import com.valtabex.android.babyhome_merchant.AppTest
import com.valtabex.android.common.utils.Arith
import com.valtabex.android.common.utils.AudioPlayer
import org.junit.Assert.*
import org.junit.Test
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar

class RulesTest : AppTest() {
    @Test
    fun arithmeticRoundsHalfUpToTwoPlaces() {
        assertEquals(0.3, Arith.add(0.1, 0.2), 0.0)
        // In plain double arithmetic 5.0 - 4.99 is not exactly 0.01, so a delta of 0.0 passes only
        // if sub rounds its result.
        assertEquals(0.01, Arith.sub(5.0, 4.99), 0.0)
        assertEquals(59.7, Arith.mul(19.9, 3.0), 0.0)
        // 2 / 3 = 0.666… to 2 places rounds half-up to 0.67; the same division to 4 places gives
        // 0.3333.
        assertEquals(0.67, Arith.div(2.0, 3.0, 2), 0.0)
        assertEquals(0.3333, Arith.div(1.0, 3.0, 4), 0.0)
        // A negative scale must fail with IllegalAccessException specifically; any other
        // exception, or none, fails the test.
        assertTrue(runCatching { Arith.div(1.0, 3.0, -1) }.exceptionOrNull() is IllegalAccessException)
        // 2.675 as a double lies just below 2.675, so 2.68 comes out only if the rounding sees the
        // decimal value and not the exact binary one.
        assertEquals(2.68, doubleScale2(2.675), 0.0)
        assertEquals(1.0, doubleScale2(1.004), 0.0)
    }

    @Test
    fun mobileAndIdNumberChecks() {
        // Rejected cases: the 149 and 123 prefixes, 10 and 12 digits, a letter, and the empty
        // string.
        assertEquals(
            listOf(true, true, false, false, false, false, false, false),
            listOf("13910001234", "19912345678", "14912345678", "12345678901", "1391000123", "139100012345", "1391000123a", "")
                .map(::isMobileNO)
        )
        // Weights 7 9 10 5 8 4 2 1 6 3 7 9 10 5 8 4 2 over the first 17 digits, sum mod 11 indexes "10X98765432":
        // 11010519491231002 sums to 167, 167 mod 11 = 2 -> "X"; 44030419900101123 sums to 196, 196 mod 11 = 9 -> "3".
        assertTrue(isIDNumber("11010519491231002X"))
        // A lower-case x is accepted as the check character as well.
        assertTrue(isIDNumber("11010519491231002x"))
        assertTrue(isIDNumber("440304199001011233"))
        // A 15-digit number is accepted with no check digit to verify.
        assertTrue(isIDNumber("110105491231002"))
        // In turn: a wrong check digit (X expected), month 13, day 32, 17 digits, a leading 0,
        // empty, and null; the number is the message on failure.
        for (bad in listOf("110105194912310021", "110105194913310023", "110105194912320021", "11010519491231002", "010105194912310021", "", null)) {
            assertFalse(bad, isIDNumber(bad))
        }
    }

    @Test
    fun specialAndChineseCharacters() {
        // Letters, digits and Chinese count as ordinary; a space, underscore, ￥, the Chinese full
        // stop and a tab count as special.
        assertEquals(listOf(false, false, true, true, true, true, true), listOf("校园小厨", "abc123", "a b", "a_b", "价格￥5", "好的。", "备注\t").map(::isSpecialChar))
        // The empty string passes as Chinese, while a digit or a Chinese comma makes it fail.
        assertEquals(listOf(true, false, true, false), listOf("校园小厨", "小厨1", "", "，").map(::isChineseStr))
    }

    @Test
    fun timeRules() {
        // True only when the first time is strictly earlier; equal times and times without a date
        // give false.
        assertTrue(compareTwoTime("2024-05-01 09:00", "2024-05-01 21:30"))
        assertFalse(compareTwoTime("2024-05-01 21:30", "2024-05-01 09:00"))
        assertFalse(compareTwoTime("2024-05-01 09:00", "2024-05-01 09:00"))
        assertFalse(compareTwoTime("09:00", "21:30"))
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Early in a second, so the dropped milliseconds cannot tip a count of seconds over.
        while (System.currentTimeMillis() % 1000 > 500) Thread.sleep(10)
        // Builds a timestamp the given number of seconds in the past; a negative count gives a
        // future time.
        fun ago(seconds: Long) = getShortTime(format.format(Date(System.currentTimeMillis() - seconds * 1000)))
        // A time 60 s in the future shows "1秒前"; 150 s is 2 min after truncation, 7500 s is 2 h,
        // 90000 s is 1 day and 400 days is 1 year.
        assertEquals(
            listOf("1秒前", "30秒前", "2分前", "2小时前", "1天前", "1年前"),
            listOf(ago(-60), ago(30), ago(150), ago(2 * 3600 + 300), ago(90000), ago(400L * 86400))
        )
        // 3725 s = 1 h + 2 min + 5 s, zero-padded to two digits each.
        assertEquals("01:02:05", getTimer(3725))
        assertEquals(listOf("23", "59", "59"), getTimerList(86399))
        assertEquals(listOf("00", "01", "01"), getArrayTime(61))
        val gson = getDateFormatGson()
        // GregorianCalendar months start at 0, so 2 is March; the date is read in the default time
        // zone.
        assertEquals(GregorianCalendar(2024, 2, 5, 8, 9, 10).time, gson.fromJson("\"2024-03-05 08:09:10\"", Date::class.java))
        // A bare number is read as epoch milliseconds.
        assertEquals(Date(1700000000000), gson.fromJson("1700000000000", Date::class.java))
    }

    @Test
    fun numberAndTextFormats() {
        val mb = 1024L * 1024
        // 1024 stays in bytes, so KB starts above it; in these cases a value under 100 of its unit
        // keeps one decimal and a larger one keeps none.
        assertEquals(
            listOf("1024 B", "1.5 KB", "150 KB", "5.0 MB", "200 MB", "1.5 GB"),
            listOf(1024L, 1536L, 150 * 1024L, 5 * mb, 200 * mb, 1536 * mb).map(::byteToMB)
        )
        // Trailing zeros, and then a bare trailing dot, are dropped; ".50" comes back unchanged.
        assertEquals(listOf("12.5", "3", "100", "0.5", ".50"), listOf("12.500", "3.00", "100", "0.50", ".50").map(::subZeroAndDot))
        assertEquals("139****1234", formatMobile("13910001234"))
        // 0 to 5 give A to F, and 6 gives F again, as does -1 below.
        assertEquals("ABCDEFF", (0..6).joinToString("") { numToLetter(it) })
        assertEquals("F", numToLetter(-1))
        // 1 to 5 give 13 to 21 in steps of 2; 0 and 6 both give 23.
        assertEquals(listOf(23, 13, 15, 17, 19, 21, 23), (0..6).map(::getFontSize))
        // Each byte is read unsigned, in lower case without zero padding, and followed by a space.
        assertEquals("a 7f 80 ab ff ", byteArrayOf(0x0a, 0x7f, 0x80.toByte(), 0xab.toByte(), 0xff.toByte()).getHexString())
    }

    @Test
    fun localCacheKeepsEachTypeOfValue() {
        val context = RuntimeEnvironment.getApplication()
        context.localCache("user_phone", "13910001234")
        context.localCache("is_first", false)
        context.localCache("count", 3)
        context.localCache("stamp", 1700000000000L)
        context.localCache("rate", 0.5f)
        assertEquals(
            listOf("13910001234", false, 3, 1700000000000L, 0.5f),
            listOf(context.getLocalCache("user_phone", ""), context.getLocalCache("is_first", true), context.getLocalCache("count", 0),
                context.getLocalCache("stamp", 0L), context.getLocalCache("rate", 0f))
        )
        assertEquals("无", context.getLocalCache("never_saved", "无"))
        // Values go to a named preferences file, so the same key read from another file gives the
        // default.
        context.saveSpValue("printer", "sn", "SN1391000")
        assertEquals("SN1391000", context.getSpValue("printer", "sn", ""))
        assertEquals("", context.getSpValue("other", "sn", ""))
    }

    @Test
    fun audioPlayerPlaysClipsInTurnWithoutHoldingTheMainThread() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every source gets default media info, so the shadow players can be prepared without real
        // files.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        for (play in listOf<(Int) -> Unit>({ AudioPlayer.audioPlay(it, it) }, { AudioPlayer.mediaPlay(it, it) })) {
            players.clear()
            play(R.raw.order_new)
            waitUntil { players.isNotEmpty() }
            val before = System.nanoTime()
            // Completion must return within 400 ms, so the pause before the next clip is not slept
            // on the calling thread.
            players[0].invokeCompletionListener()
            assertTrue(System.nanoTime() - before < 400_000_000)
            // The second player appears only after the looper's clock moves 800 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
            waitUntil { players.size == 2 }
        }
        AudioPlayer.audioRelease()
    }

    @Test
    fun audioPlayerSkipsAStreamThatCannotBePrepared() {
        // Nothing is asserted: the test passes if a stream that cannot be prepared raises no
        // exception.
        AudioPlayer.mediaNetPlay("http://127.0.0.1:9/none.mp3", 3) { }
    }

    @Test
    fun audioPlayerPlaysOnlyTheLatestDelayedClip() {
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        AudioPlayer.audioPlay(R.raw.order_new)
        AudioPlayer.audioPlay(R.raw.order_new)
        idle()
        // Nothing plays straight away, so each request is delayed.
        assertTrue(players.isEmpty())
        waitUntil { players.isNotEmpty() }
        // Extra time for a second delayed clip to show up if it were still pending; single() then
        // proves there is none.
        Thread.sleep(300)
        idle()
        assertEquals(R.raw.order_new, players.single().sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        AudioPlayer.audioRelease()
        // Release moves the one player to END.
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }
}
