/*
 * Builds its dialog from the player that createForPlayer sets, and passes dismissal on to a
 * callback. Callers should check willHaveContent first, because it is true exactly when the
 * first() call in onCreateDialog will find a supported group of one of the three types.
 */
package com.lanrelia.verse.browser.impl.player.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.TrackSelectionDialogBuilder
import com.lanrelia.verse.browser.impl.R

/**
 * Lets the user choose among the player's video, audio or text tracks (media3-ui's track
 * selection, for the first of those types the media has).
 */
class TrackSelectionDialog : DialogFragment() {
    private var player: Player? = null
    private var onDismiss: (DialogInterface) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The player field is not saved in arguments, so after the fragment is recreated it is
        // null, and the plain DialogFragment dialog is used instead.
        val player = player ?: return super.onCreateDialog(savedInstanceState)
        // Types are tried in list order, so video comes before audio and audio before text.
        // first() throws NoSuchElementException when none of them is present and supported.
        val type = TRACK_TYPES.first { type -> player.currentTracks.groups.any { it.type == type && it.isSupported } }
        return TrackSelectionDialogBuilder(requireContext(), getString(R.string.player_tracks), player, type).build()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback runs after the base dismissal handling has finished.
        onDismiss.invoke(dialog)
    }

    companion object {
        private val TRACK_TYPES = listOf(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT)

        fun willHaveContent(player: Player?): Boolean = player != null &&
            player.currentTracks.groups.any { it.type in TRACK_TYPES && it.isSupported }

        fun createForPlayer(player: Player?, onDismiss: (DialogInterface) -> Unit) = TrackSelectionDialog().apply {
            this.player = player
            this.onDismiss = onDismiss
        }
    }
}
