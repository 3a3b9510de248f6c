/*
 * Shows playback of an audio list that runs in the audio service. tryStart checks that every item
 * is audio, keeps the list in a small in-memory cache under a new id and launches the screen with
 * that id. onCreate takes the list back and registers the listener with the play util. After that,
 * the listener's callbacks set the title, the play/pause label and the position text.
 */
package com.lanrelia.verse.browser.impl.player.audio

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.LruCache
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import base.BaseActivity
import callback.PlayError
import callback.PlayServerCallback
import com.lanrelia.verse.browser.browser.player.Playable
import com.lanrelia.verse.browser.impl.R
import com.lanrelia.verse.browser.impl.player.audio.servers.util.AudioPlayServiceUtilImp
import common.formatTitle
import listener.AudioPlayListener
import state.PlayState
import java.lang.StringBuilder
import java.util.Formatter
import java.util.Locale

/**
 * The audio player screen: the item's title, play/pause and the position, played by the audio
 * service.
 */
class PlayerAudioActivity : BaseActivity() {
    private lateinit var titleView: TextView
    private lateinit var playPauseButton: Button
    private lateinit var positionView: TextView
    /**
     * Mirrors the last reported state, and the button reads it to choose between pause and resume.
     */
    private var playing = false

    private val listener = object : AudioPlayListener {
        override fun onStateChanged(state: PlayState, playable: Playable) {
            showTitle(playable)
            // Any state other than PLAY shows the play label.
            playing = state == PlayState.PLAY
            playPauseButton.setText(if (playing) R.string.audio_pause else R.string.audio_play)
        }

        override fun onProgress(callback: PlayServerCallback) {
            // Nothing is shown while the service has no player.
            callback.getPlayer()?.let(::showPosition)
        }

        // Also reached when the player moves on to the next item by itself, so the title follows it.
        override fun onMediaInfo(callback: PlayServerCallback, player: ExoPlayer) {
            // getOrNull skips the title update when the player's index is outside the list, for
            // example when the list is empty.
            callback.getPlayList().getOrNull(player.currentMediaItemIndex)?.let(::showTitle)
            showPosition(player)
        }

        // A toast, as the video player shows it: the service's later position reports cannot hide it.
        override fun onError(error: PlayError) {
            Toast.makeText(applicationContext, R.string.error_generic, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_audio)
        titleView = findViewById(R.id.audio_title)
        playPauseButton = findViewById(R.id.audio_play_pause)
        positionView = findViewById(R.id.audio_position)
        playPauseButton.setOnClickListener {
            // The tap only sends an action. The label changes later, when onStateChanged reports
            // the new state.
            AudioPlayServiceUtilImp.sendAction(if (playing) ACTION_PAUSE else ACTION_RESUME)
        }
        // A restored screen binds to the ongoing playback; a new one starts its list.
        val list = if (savedInstanceState == null) playLists[intent.getLongExtra(EXTRA_REQUEST_ID, 0L)] else null
        AudioPlayServiceUtilImp.addListener(this, list, listener)
    }

    private fun showTitle(playable: Playable) {
        // A missing title becomes empty text before it reaches formatTitle.
        titleView.text = formatTitle(playable.resourceTitle.orEmpty())
    }

    private fun showPosition(player: ExoPlayer) {
        // One builder and formatter serve both times. getStringForTime clears the builder and
        // returns a String on each call, so the position is captured before the duration is
        // formatted. For example, 65000 ms gives "1:05".
        val builder = StringBuilder()
        val formatter = Formatter(builder, Locale.getDefault())
        val position = Util.getStringForTime(builder, formatter, player.currentPosition)
        positionView.text = "$position / ${Util.getStringForTime(builder, formatter, player.duration)}"
    }

    companion object {
        private const val EXTRA_REQUEST_ID = "request_id"
        private const val ACTION_PAUSE = "com.lanrelia.verse.browser.impl.player.audio.servers.pause"
        private const val ACTION_RESUME = "com.lanrelia.verse.browser.impl.player.audio.servers.resume"
        /**
         * Holds at most three lists. If a fourth launch happens before the earlier screens have
         * read their lists, the least recently used list is dropped, and its screen starts with no
         * list.
         */
        private val playLists = LruCache<Long, List<Playable>>(3)

        /** Opens the audio player when every item is audio; returns whether it did. */
        fun tryStart(
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>,
            playList: List<Playable>,
            startTime: Long,
            preferExtensionDecoders: Boolean,
            source: String?,
            from: String?
        ): Boolean {
            // An item with no known mime type counts as not audio, so one item with an unknown
            // extension makes the whole list return false. An empty list also returns false.
            if (playList.isEmpty() || !playList.all { it.mimeType?.startsWith("audio/") == true }) return false
            // nanoTime gives each launch its own key for the cache, because only this id, not the
            // list, goes into the Intent.
            val requestId = System.nanoTime()
            playLists.put(requestId, playList)
            launcher.launch(Intent(activity, PlayerAudioActivity::class.java).putExtra(EXTRA_REQUEST_ID, requestId))
            return true
        }
    }
}
