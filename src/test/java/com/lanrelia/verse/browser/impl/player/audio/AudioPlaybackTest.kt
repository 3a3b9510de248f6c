/*
 * Robolectric tests of audio playback through the app's audio service. They open audio lists from
 * the host and check the audio screen's title, play button, position text and error toast. They
 * also drive the play utility's seek, restart, resume, stop, release and start calls. Each test
 * plays a one-second WAV tone written to app files. Tests wait through StartScreen.runHost on a
 * condition over the service's PlayState.
 */
package com.lanrelia.verse.browser.impl.player.audio

import analytics.AnalyticsTracker
import analyticscollector.AnalyticsCollector
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.media3.common.Player
import callback.PlayError
import com.lanrelia.verse.browser.browser.player.DefaultPlayable
import com.lanrelia.verse.browser.browser.player.LocalSourcePlayable
import com.lanrelia.verse.browser.browser.player.Playable
import com.lanrelia.verse.browser.impl.R
import com.lanrelia.verse.browser.impl.player.audio.servers.AudioPlayerServer
import com.lanrelia.verse.browser.impl.player.audio.servers.util.AudioPlayServiceUtilImp
import com.lanrelia.verse.browser.impl.player.ui.PlayerActivityTest
import java.io.File
import java.net.ServerSocket
import listener.AudioPlayListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import start.StartScreen
import state.PlayState

@RunWith(RobolectricTestRunner::class)
class AudioPlaybackTest {
    /**
     * A listener that is also its own lifecycle owner, set to RESUMED so its registration is live
     * at once. It records every state and each reported item's title, and counts errors and
     * releases.
     */
    private class Recorder : AudioPlayListener, LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
        val states = ArrayList<PlayState>()
        val titles = HashSet<String?>()
        var errors = 0
        var releases = 0
        override fun onStateChanged(state: PlayState, playable: Playable) {
            states.add(state)
            titles.add(playable.getResourceTitle())
        }
        override fun onError(error: PlayError) {
            errors++
        }
        override fun onRelease() {
            releases++
        }
    }

    /**
     * Written when the test instance is built, so the file exists before each test body runs.
     */
    private val wav = File(RuntimeEnvironment.getApplication().filesDir, "tone.wav").apply { writeBytes(PlayerActivityTest.tone()) }
    private fun util() = AudioPlayerServer.getInstance()!!.getPlayUtil()

    /**
     * getInstance can be null before the service starts, hence the safe calls inside the
     * condition.
     */
    private fun runUntil(state: PlayState) = StartScreen.runHost(10_000) { AudioPlayerServer.getInstance()?.getPlayUtil()?.getState() == state }

    @Test
    fun audioListOpensAudioScreenAndPlaysThroughTheService() {
        AnalyticsTracker.flush(true) {}
        val sent = AnalyticsCollector.received.size
        val screen = StartScreen.startFromHost(
            listOf(LocalSourcePlayable(wav.path, "one.wav", mimeType = "audio/wav"), LocalSourcePlayable(wav.path, "two.wav", mimeType = "audio/x-wav"))
        )?.get()
        assertTrue(screen is PlayerAudioActivity)
        AnalyticsTracker.flush(true) {}
        // Audio items must not send the video player's show event.
        assertFalse(AnalyticsCollector.received.drop(sent).any { it.first == "video_player_show" })

        runUntil(PlayState.FINISH)
        // After the list finishes, the screen shows the second item's title without its extension.
        // The button reads play again, and the position equals the one-second length.
        assertEquals("two", screen!!.findViewById<TextView>(R.id.audio_title).text.toString())
        assertEquals(screen.getString(R.string.audio_play), screen.findViewById<Button>(R.id.audio_play_pause).text.toString())
        assertEquals("00:01 / 00:01", screen.findViewById<TextView>(R.id.audio_position).text.toString())
    }

    @Test
    fun itemsWithoutMediaAreLeftOutOfTheReportedItems() {
        val recorder = Recorder()
        // The item with a blank address is expected to be left out, so only one.wav's title is
        // ever reported.
        AudioPlayServiceUtilImp.addListener(recorder, listOf(DefaultPlayable(" ", "blank"), LocalSourcePlayable(wav.path, "one.wav")), recorder)
        runUntil(PlayState.FINISH)
        assertEquals(setOf("one.wav"), recorder.titles)
    }

    @Test
    fun failedItemShowsTheErrorOnTheAudioScreen() {
        // Port 0 picks a free port, and the socket closes at once. The request to that port is
        // therefore expected to fail.
        val port = ServerSocket(0).use { it.localPort }
        val screen = StartScreen.startFromHost(listOf(DefaultPlayable("http://127.0.0.1:$port/missing.wav", "missing")))?.get()
        assertTrue(screen is PlayerAudioActivity)
        // The toast comes with the error report; the service's later reports still run before the check.
        StartScreen.runHost(10_000) { ShadowToast.shownToastCount() > 0 }
        // A condition that never holds makes runHost run to its limit, so later queued work
        // finishes before the check.
        StartScreen.runHost(300) { false }
        assertEquals(screen!!.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun controlsActOnThePlayerAndListenersFollowTheirScreens() {
        val recorder = Recorder()
        AudioPlayServiceUtilImp.addListener(recorder, listOf(LocalSourcePlayable(wav.path, "one.wav")), recorder)
        runUntil(PlayState.FINISH)
        assertEquals(PlayState.PREPARE, recorder.states.first())
        assertTrue(PlayState.PLAY in recorder.states)
        // getPlayer is not public, so reflection reaches the Player to check position and
        // playWhenReady directly.
        val player = util().let { AudioPlayServiceUtilImp::class.java.getDeclaredMethod("getPlayer").apply { isAccessible = true }.invoke(it) as Player }

        // After playback has finished, seeking keeps the player paused. A target past the end
        // clamps to within 1 ms of the duration, and a negative target clamps to 0.
        util().seekTo(500)
        assertEquals(500L, player.currentPosition)
        assertFalse(player.playWhenReady)
        util().seekTo(5_000)
        assertTrue(player.duration - player.currentPosition in 0..1)
        util().seekTo(-5)
        assertEquals(0L, player.currentPosition)
        assertFalse(player.playWhenReady)

        util().seekTo(300)
        // restart(true) is expected to keep the position at 300, while restart(false) reloads the
        // item at 0.
        util().restart(true)
        assertEquals(300L, player.currentPosition)
        util().restart(false)
        assertEquals(0L, player.currentPosition)
        util().seekTo(200) // the reloaded item's duration is not known yet
        assertEquals(200L, player.currentPosition)
        util().resume()
        // resume sets PLAY and playWhenReady. After stop the player is idle, and a later resume
        // leaves the state IDLE instead of starting again.
        assertEquals(PlayState.PLAY, util().getState())
        assertTrue(player.playWhenReady)
        util().stop()
        assertTrue(PlayState.STOP in recorder.states)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        util().resume()
        assertEquals(PlayState.IDLE, util().getState())
        assertEquals(Player.STATE_IDLE, player.playbackState)


        // An item with an empty address is expected to end in ERROR with one reported error.
        // Restarting it reports a second error.
        AudioPlayServiceUtilImp.addListener(recorder, listOf(DefaultPlayable("", "none")), recorder)
        runUntil(PlayState.ERROR)
        assertEquals(1, recorder.errors)
        util().restart(false)
        assertEquals(2, recorder.errors)

        // Once the first recorder's lifecycle is destroyed, release reaches only the newly added
        // listener. Starting again after that reports no error to it.
        recorder.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        val other = Recorder()
        AudioPlayServiceUtilImp.addListener(other, null, other)
        util().release()
        assertEquals(0, recorder.releases)
        assertEquals(1, other.releases)
        util().start()
        assertEquals(0, other.errors)
    }
}
