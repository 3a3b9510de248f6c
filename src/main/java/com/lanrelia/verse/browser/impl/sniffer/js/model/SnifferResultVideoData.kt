/*
 * Groups what was sniffed for one video: its id and duration, its thumbnails, and two lists of the
 * format entries defined in JsSnifferVideoItem.
 */
package com.lanrelia.verse.browser.impl.sniffer.js.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The three lists default to null, so callers must handle null as well as an empty list.
 */
@Keep
data class SnifferResultVideoData(
    @SerializedName("videoId")
    val videoId: String,
    @SerializedName("duration")
    val duration: String = "",
    @SerializedName("thumbnails")
    val thumbnails: List<JsSnifferThumbnail>? = null,
    @SerializedName("formats")
    val formats: List<JsSnifferVideoItem>? = null,
    @SerializedName("adaptiveFormats")
    val adaptiveFormats: List<JsSnifferVideoItem>? = null,
)
