package listener

import androidx.media3.exoplayer.ExoPlayer
import callback.PlayError
import callback.PlayServerCallback
import com.lanrelia.verse.browser.browser.player.Playable
import state.PlayState

/** Receives the audio service's playback events; each method does nothing unless overridden. */
interface AudioPlayListener {
    /**
     * Empty defaults let an implementation override just the events it handles, without calling
     * super.
     */
    fun attachCallback(callback: PlayServerCallback) {}

    fun onStateChanged(state: PlayState, playable: Playable) {}

    fun onPlaying(callback: PlayServerCallback) {}

    fun onProgress(callback: PlayServerCallback) {}

    fun onMediaInfo(callback: PlayServerCallback, player: ExoPlayer) {}

    fun onIdle() {}

    fun onReady() {}

    fun onError(error: PlayError) {}

    fun onRelease() {}
}
