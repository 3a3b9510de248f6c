package com.lanrelia.verse.browser.impl.sniffer.js.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 普通嗅探结果
 */
@Keep
data class JsSnifferApiResult(
    @SerializedName(value = "requestId")
    val requestId: String = "",
    @SerializedName(value = "code")
    val code: Int = 0,
    @SerializedName(value = "message")
    val message: String = "",
    @SerializedName(value = "dataType")
    val dataType: String = "",
    @SerializedName(value = "title")
    val title: String = "",
    @SerializedName(value = "refer")
    val refer: String = "",
    @SerializedName(value = "from")
    val from: String = "",
    @SerializedName(value = "cookie")
    val cookie: String = "",
    @SerializedName(value = "showResult")
    val showResult: Boolean = true,
    @SerializedName(value = "consumeTime")
    val consumeTime: Long = 0L,
    @SerializedName(value = "id")
    val id: String = "",
    @SerializedName(value = "pk")
    val pk: String = "",
    @SerializedName(value = "image")
    val image: MutableList<JsSnifferImageItem>? = null,
    @SerializedName(value = "video")
    val video: SnifferResultVideoData? = null,
)
