/*
 * Wraps the nullable usage info from a smooth-play response.
 */
package com.lanrelia.verse.browser.browser.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SmoothInfoItemResponse(
    @SerializedName("use_info") var useInfo: SmoothInfoUseInfoResponse?
)
