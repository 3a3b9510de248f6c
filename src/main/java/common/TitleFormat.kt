package common

/**
 * Matches only at the very end, after trimming: " Clip.MP4 " becomes "Clip".
 */
private val MEDIA_EXTENSION = Regex("\\.(m3u8|mp4|mkv|webm|mov|avi|flv|ts|mp3|m4a|aac|wav|flac|ogg)$", RegexOption.IGNORE_CASE)

/** A title for display: trimmed, without a media file's extension. */
fun formatTitle(title: String): String = title.trim().replace(MEDIA_EXTENSION, "")
