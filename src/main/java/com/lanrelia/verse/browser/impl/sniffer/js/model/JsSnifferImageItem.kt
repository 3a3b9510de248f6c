/*
 * Describes one sniffed image: URL, MIME type, pixel size and a profile string.
 */
package com.lanrelia.verse.browser.impl.sniffer.js.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Field scansProfile maps to the snake_case key scans_profile, unlike the other keys.
 */
@Keep
data class JsSnifferImageItem(
    @SerializedName(value = "url")
    val url: String = "",
    @SerializedName(value = "mimeType")
    val mimeType: String = "",
    @SerializedName(value = "width")
    val width: Int = 0,
    @SerializedName(value = "height")
    val height: Int = 0,
    @SerializedName(value = "scans_profile")
    val scansProfile: String = "",
)
