/*
 * Describes a remote video for the player, returning the constructor values as its resource
 * fields.
 */
package com.lanrelia.verse.browser.browser.player

import androidx.annotation.Keep

@Keep
data class DefaultPlayable(
    val url: String,
    val title: String? = null,
    val thumbnail: String? = null,
    val videoSize: Long? = null,
    val videoDuration: Long? = 0L
) : Playable() {
    override fun getMimeType(): String? {
        // URLs containing "/share/streaming" are reported as HLS playlists, and any other URL
        // falls back to the base class's MIME type.
        return if (url.contains("/share/streaming")) {
            "application/x-mpegURL"
        } else {
            super.getMimeType()
        }
    }

    override fun getResourceTitle(): String? {
        return title
    }

    override fun getResourceThumbnail(): String? {
        return thumbnail
    }

    override fun getResourceUrl(): String? {
        return url
    }

    /**
     * Duration defaults to 0 when not given, while size defaults to null.
     */
    override fun getResourceVideoDuration(): Long? {
        return videoDuration
    }

    override fun getResourceVideoSize(): Long? {
        return videoSize
    }
}
