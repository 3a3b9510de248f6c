/*
 * Gson fills these classes from the response JSON by their SerializedName keys, and Keep preserves
 * the classes and field names that this reflection depends on.
 */
package com.lanrelia.verse.browser.browser.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The episodes of a series resource.
 */
@Keep
data class EpisodesResponse(
    @SerializedName("list") var list: MutableList<EpisodeItem>? = null
) {
    /**
     * Every parameter has a default, so Kotlin makes a no-argument constructor for Gson to use,
     * and keys missing from the JSON leave these defaults in place.
     */
    @Keep
    data class EpisodeItem(
        @SerializedName("server_filename") var serverFilename: String? = "",
        @SerializedName("thumbs") var thumbs: Thumbs? = Thumbs(),
        @SerializedName("fs_id") var fsId: Long = 0L,
        @SerializedName("path") var path: String? = "",
        @SerializedName("md5") var md5: String? = "",
        @SerializedName("size") var size: Long = 0L
    )
}
