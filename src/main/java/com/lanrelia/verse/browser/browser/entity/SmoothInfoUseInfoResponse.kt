/*
 * Holds limit, current and remaining use counts. remain defaults to limit minus cur, so 3 when all
 * defaults apply.
 */
package com.lanrelia.verse.browser.browser.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SmoothInfoUseInfoResponse(
    @SerializedName("limit") var useLimit: Int = 3,
    @SerializedName("cur") var curUse: Int = 0,
    @SerializedName("remain") var remainUse: Int = useLimit - curUse
)
