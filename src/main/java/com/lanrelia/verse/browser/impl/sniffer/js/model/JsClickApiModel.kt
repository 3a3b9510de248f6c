/*
 * Holds one click request's id, data type, refer and from values, mapped to JSON keys by Gson.
 */
package com.lanrelia.verse.browser.impl.sniffer.js.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from removing the class.
 */
@Keep
data class JsClickApiModel(
    @SerializedName(value = "requestId")
    val requestId: String = "",
    @SerializedName(value = "dataType")
    val dataType: String = "",
    @SerializedName(value = "refer")
    val refer: String = "",
    @SerializedName(value = "from")
    val from: String = "",
)
