/*
 * Holds a thumbnail's URL and pixel size as a Gson-mapped object.
 */
package com.lanrelia.verse.browser.impl.sniffer.js.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Width and height default to zero.
 */
@Keep
data class JsSnifferThumbnail(
    @SerializedName(value = "url")
    val url: String = "",
    @SerializedName(value = "width")
    val width: Int = 0,
    @SerializedName(value = "height")
    val height: Int = 0,
)
