/*
 * Robolectric tests of the video player screen, fed by a local HTTP server. The server returns the
 * generated tone for any path ending in tone.wav and 404 otherwise. The tests cover playing
 * through a list, the result returned on finish and rows written to the viewing history database.
 * They also cover resuming after stop, the choice of HLS source factory, retries and error
 * display, skipping history for a private window, rotation, and picture-in-picture controls. Each
 * test first makes window 1, in its default mode, the current window.
 */
package com.lanrelia.verse.browser.impl.player.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import com.lanrelia.verse.browser.browser.player.DefaultPlayable
import com.lanrelia.verse.browser.browser.player.LocalSourcePlayable
import com.lanrelia.verse.browser.browser.player.Playable
import com.lanrelia.verse.browser.impl.R
import com.lanrelia.verse.browser.impl.db.entity.WebWindowItem
import com.lanrelia.verse.browser.impl.window.BrowserWindowManager
import com.sun.net.httpserver.HttpServer
import history.HistoryServiceImpl
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import start.StartScreen

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private lateinit var server: HttpServer
    private lateinit var wav: File

    @Before
    fun serve() {
        wav = File(RuntimeEnvironment.getApplication().filesDir, "tone.wav").apply { writeBytes(tone()) }
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path.endsWith("tone.wav")) wav.readBytes() else null
            // A length of -1 tells the server there is no body, matching the 404 case that sends
            // none.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        BrowserWindowManager.setCurrentWindow(WebWindowItem(id = 1))
    }

    @After
    fun stop() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}/$path"

    private fun open(vararg items: Playable) = StartScreen.startFromHost(items.toList())?.get() as PlayerActivity?

    private fun PlayerActivity.runUntil(state: Int) =
        StartScreen.runHost(10_000) { getPlayer()?.playbackState == state }

    private fun historyRows(): List<List<String?>> {
        val file = RuntimeEnvironment.getApplication().getDatabasePath(HistoryServiceImpl.DATABASE)
        // A condition that never holds lets queued work run for the full limit, so a late history
        // write lands before the read.
        StartScreen.runHost(300) { false }
        // No database file means nothing has been recorded yet.
        if (!file.exists()) return emptyList()
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT videoTitle, videoUrl, processedVideoUrl, watchProgress FROM viewing_history ORDER BY id", null).use { c ->
                return generateSequence { if (c.moveToNext()) (0..3).map { c.getString(it) } else null }.toList()
            }
        }
    }

    private fun Activity.result() = shadowOf(this).resultCode to shadowOf(this).resultIntent

    @Test
    fun startsPlaysWritesHistoryAndReturnsPlayingTime() {
        val screen = open(LocalSourcePlayable(wav.path, "tone.wav"), DefaultPlayable(url("tone.wav"), "second.wav"))!!
        screen.runUntil(Player.STATE_READY)
        // Once playing, the first row holds the local item's title and its file path.
        assertEquals(listOf("tone.wav", wav.path), historyRows().first().take(2))

        screen.runUntil(Player.STATE_ENDED)
        assertEquals(1, screen.getPlayer()!!.currentMediaItemIndex)
        assertEquals("second", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        screen.finish()
        val (code, data) = screen.result()
        // -1 is RESULT_OK, and the result carries the elapsed playing time.
        assertEquals(-1, code)
        assertTrue(data!!.hasExtra("elapsed_playing_time"))
        // The finished second item is saved with its address in both URL columns and a progress of
        // 100.
        assertEquals(listOf("second.wav", url("tone.wav"), url("tone.wav"), "100"), historyRows().last())
    }

    @Test
    fun startsAtTheGivenItemOfThePlayableOnes() {
        val items = listOf(DefaultPlayable("", "none"), LocalSourcePlayable(wav.path, "one.wav"), LocalSourcePlayable(wav.path, "two.wav"))
        // Index 2 counts the unplayable first item. With that item dropped, the third entry
        // becomes player index 1.
        val screen = StartScreen.startFromHost(items, 2)!!.get() as PlayerActivity
        screen.runUntil(Player.STATE_READY)
        assertEquals(1, screen.getPlayer()!!.currentMediaItemIndex)
        assertEquals("two", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("two.wav", historyRows().last()[0])
    }

    @Test
    fun stoppedScreenResumesSavedItemAndPosition() {
        val controller = StartScreen.startFromHost(listOf(LocalSourcePlayable(wav.path, "one.wav"), LocalSourcePlayable(wav.path, "two.wav")))!!
        val screen = controller.get() as PlayerActivity
        screen.runUntil(Player.STATE_ENDED)
        // Stopping the screen releases the player. Resuming builds a new one, which must return to
        // the second item at a position past 500 ms of its 1000.
        controller.pause().stop()
        assertNull(screen.getPlayer())
        controller.start().resume()
        StartScreen.runHost(5_000) { screen.getPlayer() != null }
        assertEquals(1, screen.getPlayer()!!.currentMediaItemIndex)
        assertTrue(screen.getPlayer()!!.currentPosition > 500)
    }

    @Test
    fun nothingStartsWithoutPlayableItems() {
        // With no playable item, the host gets no screen.
        assertNull(open(DefaultPlayable("", "empty")))
    }

    @Test
    fun hlsFactoryOnlyForM3u8FirstItem() {
        fun factoryOf(vararg items: Playable): MediaSource.Factory {
            val screen = open(*items)!!
            StartScreen.runHost(5_000) { screen.getPlayer() != null }
            // The player's private mediaSourceFactory field shows which factory was chosen.
            return ReflectionHelpers.getField(screen.getPlayer(), "mediaSourceFactory")
        }
        val playlist = File(wav.parentFile, "list.m3u8").apply { writeText("#EXTM3U\n#EXT-X-ENDLIST\n") }
        assertTrue(factoryOf(LocalSourcePlayable(playlist.path, "list")) is HlsMediaSource.Factory)
        // A streaming share address counts as HLS without an m3u8 extension. Only the first item
        // decides, so a WAV first gives the default factory.
        assertTrue(factoryOf(DefaultPlayable(url("share/streaming?fid=1"), "stream")) is HlsMediaSource.Factory)
        assertTrue(factoryOf(LocalSourcePlayable(wav.path, "tone"), LocalSourcePlayable(playlist.path, "list")) is DefaultMediaSourceFactory)
    }

    @Test
    fun errorsRetriedFiveTimesThenShownAndReturned() {
        val screen = open(DefaultPlayable(url("missing.mp4"), "missing.mp4"))!!
        val error = screen.findViewById<TextView>(androidx.media3.ui.R.id.exo_error_message)
        StartScreen.runHost(5_000) { screen.getPlayer()?.playerError != null }
        // The first player error leaves the message blank while retries run without being shown.
        // The generic error text appears only once the retries are used up.
        assertEquals("", error.text.toString())
        StartScreen.runHost(15_000) { error.text.isNotEmpty() }
        assertEquals(screen.getString(R.string.error_generic), error.text.toString())

        screen.finish()
        val (code, data) = screen.result()
        // 0 is RESULT_CANCELED. An err_msg extra comes back and no history row is written.
        assertEquals(0, code)
        assertTrue(data!!.getStringExtra("err_msg")!!.isNotBlank())
        assertTrue(historyRows().isEmpty())
    }

    @Test
    fun leavingDuringSilentRetriesReturnsFailure() {
        val screen = open(DefaultPlayable(url("missing.mp4"), "missing.mp4"))!!
        StartScreen.runHost(5_000) { screen.getPlayer()?.playerError != null }
        screen.finish()
        assertEquals(0, screen.result().first)
        // Only this screen's item is looked for: an earlier test's late history write may land here.
        assertEquals(emptyList<List<String?>>(), historyRows().filter { it[1] == url("missing.mp4") })
    }

    @Test
    fun historyStripsStreamingSignatureAndSkipsPrivateWindow() {
        open(DefaultPlayable(url("share/streaming?fid=2&timestamp=9&sign=abc"), "s"))!!.finish()
        // The processed address drops the port and the timestamp and sign parameters, keeping only
        // fid.
        assertEquals("http://127.0.0.1/share/streaming?fid=2", historyRows().single()[2])

        BrowserWindowManager.setCurrentWindow(WebWindowItem(id = 2, browserMode = 1))
        val screen = open(LocalSourcePlayable(wav.path, "tone.wav"))!!
        screen.runUntil(Player.STATE_ENDED)
        screen.finish()
        // Browser mode 1 on the current window keeps the second play out of history, so the count
        // stays at one.
        assertEquals(1, historyRows().size)
    }

    @Test
    fun fullscreenButtonRotatesAndBackReturnsToPortrait() {
        val screen = open(LocalSourcePlayable(wav.path, "tone.wav"))!!
        StartScreen.runHost(5_000) { screen.getPlayer() != null }
        screen.findViewById<View>(androidx.media3.ui.R.id.exo_fullscreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.requestedOrientation)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.player_small_window).visibility)

        // With a landscape configuration, back leaves fullscreen. It requests portrait and does
        // not finish the screen.
        RuntimeEnvironment.setQualifiers("+land")
        screen.onBackPressedDispatcher.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.requestedOrientation)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun orientationFollowsSensorButHoldsClickedOrientation() {
        val activity = org.robolectric.Robolectric.buildActivity(Activity::class.java).get()
        val seen = ArrayList<Boolean>()
        val check = LPCheckUtil()
        // With auto-rotate off in system settings, no callback fires.
        check.checkGravity(activity, 90) { seen.add(it) }
        assertTrue(seen.isEmpty())

        Settings.System.putInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        // With auto-rotate on, these six angles are expected to give only three callbacks: false,
        // true, false.
        listOf(0, 45, 90, 100, 180, -1).forEach { angle -> check.checkGravity(activity, angle) { seen.add(it) } }
        assertEquals(listOf(false, true, false), seen)

        // Once a click has set a direction, these three angles are expected to add just one more
        // callback, false.
        check.clickSwitchDirection(true)
        check.checkGravity(activity, 0) { seen.add(it) }
        check.checkGravity(activity, 270) { seen.add(it) }
        check.checkGravity(activity, 0) { seen.add(it) }
        assertEquals(listOf(false, true, false, false), seen)
    }

    @Test
    fun pipPlayActionAndReplayRestartTheEndedItem() {
        val screen = open(LocalSourcePlayable(wav.path, "tone.wav"))!!
        screen.runUntil(Player.STATE_ENDED)
        val replay = screen.findViewById<View>(R.id.player_to_replay)
        // At the end, the replay control shows. Clicking it restarts the item from 0 and hides the
        // control.
        assertEquals(View.VISIBLE, replay.visibility)
        replay.performClick()
        assertEquals(0L, screen.getPlayer()!!.currentPosition)
        assertEquals(View.GONE, replay.visibility)

        screen.runUntil(Player.STATE_ENDED)
        var seeks = 0
        screen.getPlayer()!!.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks++
            }
        })
        // The media-control broadcast with action_type 1 is expected to seek back to the start
        // only in picture-in-picture mode. The broadcast before the mode change causes no seek,
        // and the one after causes one. Idling the main looper delivers each broadcast.
        val play = Intent("com.lanrelia.verse.pip.media_control").setPackage(screen.packageName).putExtra("action_type", 1)
        screen.sendBroadcast(play)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, seeks)
        screen.onPictureInPictureModeChanged(true, screen.resources.configuration)
        screen.sendBroadcast(play)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, seeks)

        // willHaveContent accepts this player and rejects null. Even so, the track button is
        // expected to stay hidden.
        assertTrue(TrackSelectionDialog.willHaveContent(screen.getPlayer()))
        assertFalse(TrackSelectionDialog.willHaveContent(null))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.select_tracks_button).visibility)
    }

    companion object {
        /** One second of a 440 Hz tone as 8 kHz 16-bit mono WAV. */
        fun tone(): ByteArray {
            // 8000 samples of 16 bits, at amplitude 8000, fill 16000 bytes.
            val samples = java.nio.ByteBuffer.allocate(16000).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            repeat(8000) { samples.putShort((8000 * Math.sin(2 * Math.PI * 440 * it / 8000)).toInt().toShort()) }
            // A standard 44-byte WAV header follows. It holds the RIFF size of 36 plus the data
            // length and a 16-byte fmt chunk with PCM format 1, one channel, 8000 samples per
            // second, 16000 bytes per second, 2-byte blocks and 16 bits per sample. The data chunk
            // length comes last.
            val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + 16000).put("WAVEfmt ".toByteArray())
                .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(16000)
            return header.array() + samples.array()
        }
    }
}
