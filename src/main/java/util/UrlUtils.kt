package util

import android.webkit.MimeTypeMap

object UrlUtils {
    /** Whether the address names a video: a video file's extension or an M3U8 playlist. */
    fun isVideoUrl(url: String): Boolean {
        // The extension comes from the address's path, without query or fragment.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url).lowercase()
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension).orEmpty()
        // M3U8 is matched by name, as the type map may not know it.
        return extension == "m3u8" || mimeType.startsWith("video/")
    }
}
