package callback

import androidx.media3.exoplayer.ExoPlayer
import com.lanrelia.verse.browser.browser.player.Playable
import state.PlayState

/** What a listener can read from the running audio service. */
interface PlayServerCallback {
    fun getState(): PlayState

    /**
     * Nullable: listeners skip their update while no player exists.
     */
    fun getPlayer(): ExoPlayer?

    fun getPlayList(): MutableList<Playable>
}
