/*
 * Carries one warning report tied to a request id; a missing code reads as -1 and missing text
 * fields read as empty strings.
 */
package com.lanrelia.verse.browser.impl.sniffer.js.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class JsSnifferWarnApiModel(
    @SerializedName("requestId")
    val requestId: String = "",
    @SerializedName("code")
    val code: Int = -1,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("refer")
    val refer: String = "",
    @SerializedName("from")
    val from: String = "",
)
