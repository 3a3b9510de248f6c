package notify

import androidx.media3.exoplayer.ExoPlayer
import callback.ListenerEntry
import callback.PlayError
import callback.PlayServerCallback
import com.lanrelia.verse.browser.browser.player.Playable
import state.PlayState

/** Hands each audio event to every registered listener. */
object PlayNotifier {
    /**
     * Copies the list under its lock, then calls listeners outside it, so a listener may add or
     * remove entries without a ConcurrentModificationException and slow listeners do not hold the
     * lock. Writers must lock the same list object.
     */
    private fun each(entries: List<ListenerEntry>, call: (ListenerEntry) -> Unit) =
        synchronized(entries) { entries.toList() }.forEach(call)

    fun attachCallback(entries: List<ListenerEntry>, callback: PlayServerCallback) =
        each(entries) { it.listener.attachCallback(callback) }

    fun notifyState(entries: List<ListenerEntry>, state: PlayState, playable: Playable) =
        each(entries) { it.listener.onStateChanged(state, playable) }

    fun notifyProgress(entries: List<ListenerEntry>, callback: PlayServerCallback) =
        each(entries) { it.listener.onProgress(callback) }

    fun notifyMediaInfo(entries: List<ListenerEntry>, callback: PlayServerCallback, player: ExoPlayer) =
        each(entries) { it.listener.onMediaInfo(callback, player) }

    fun notifyIdle(entries: List<ListenerEntry>) = each(entries) { it.listener.onIdle() }

    fun notifyReady(entries: List<ListenerEntry>) = each(entries) { it.listener.onReady() }

    fun notifyError(entries: List<ListenerEntry>, error: PlayError) = each(entries) { it.listener.onError(error) }

    fun notifyRelease(entries: List<ListenerEntry>) = each(entries) { it.listener.onRelease() }
}
