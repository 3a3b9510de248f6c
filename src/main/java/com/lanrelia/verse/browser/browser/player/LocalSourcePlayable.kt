/*
 * Describes a video in local storage for the player, with the file path used as the resource URL.
 */
package com.lanrelia.verse.browser.browser.player

import androidx.annotation.Keep

@Keep
data class LocalSourcePlayable(
    val filePath: String,
    val title: String? = null,
    val thumbnail: String? = null,
    val videoSize: Long = 0L,
    val videoDuration: Long = 0L,
    private val mimeType: String? = null
) : Playable() {

    /**
     * The MIME type comes only from the constructor and is null when omitted, with no base-class
     * fallback.
     */
    override fun getMimeType(): String? {
        return mimeType
    }

    override fun getResourceTitle(): String? {
        return title
    }

    override fun getResourceThumbnail(): String? {
        return thumbnail
    }

    override fun getResourceUrl(): String {
        return filePath
    }

    /**
     * Size and duration are never null here and default to 0 when not given.
     */
    override fun getResourceVideoSize(): Long {
        return videoSize
    }

    override fun getResourceVideoDuration(): Long {
        return videoDuration
    }
}
