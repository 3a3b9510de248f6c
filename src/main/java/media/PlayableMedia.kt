package media

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.lanrelia.verse.browser.browser.player.Playable

/** The media item that plays this item, or null when it has no address. */
fun Playable.toMediaItem(): MediaItem? {
    val url = getResourceUrl()
    // Null, empty or blank addresses give no item rather than a MediaItem with an unusable URI.
    if (url.isNullOrBlank()) return null
    return MediaItem.Builder()
        .setUri(url)
        .setMimeType(getMimeType())
        .setMediaMetadata(MediaMetadata.Builder().setTitle(getResourceTitle()).build())
        .build()
}
