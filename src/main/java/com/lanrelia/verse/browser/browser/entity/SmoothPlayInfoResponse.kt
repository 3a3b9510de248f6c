/*
 * Response whose data field carries smooth-play usage info on top of the ADBaseResponse fields.
 */
package com.lanrelia.verse.browser.browser.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lanrelia.verse.network.net.response.ADBaseResponse

@Keep
data class SmoothPlayInfoResponse(@SerializedName("data") var data: SmoothInfoItemResponse?) :
    ADBaseResponse()
