/*
 * Describes one media format entry that Gson reads from sniffer JSON, with sizes, bitrates and
 * sample rates kept as strings rather than numbers.
 */
package com.lanrelia.verse.browser.impl.sniffer.js.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and any key missing from
 * the JSON keeps its default here.
 */
@Keep
data class JsSnifferVideoItem(
    @SerializedName("url")
    val url: String = "",
    @SerializedName("mimeType")
    val mimeType: String = "",
    @SerializedName("width")
    val width: Int = 0,
    @SerializedName("height")
    val height: Int = 0,
    @SerializedName("contentLength")
    val contentLength: String = "",
    @SerializedName("qualityLabel")
    val qualityLabel: String = "",
    @SerializedName("audioSampleRate")
    val audioSampleRate: String = "",
    @SerializedName("averageBitrate")
    val averageBitrate: String = "",
)
