/*
 * Wraps the link data under the JSON key "data". Its parcel layout is the nested object's layout,
 * with no extra header.
 */
package com.jaldevel.drive.embedded.player.video.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class AISubtitleDlinkResponse(
    @SerializedName("data") val data: AISubtitleDlinkData
) : Response() {

    companion object CREATOR : Parcelable.Creator<AISubtitleDlinkResponse> {
        override fun createFromParcel(source: Parcel): AISubtitleDlinkResponse {
            return AISubtitleDlinkResponse(AISubtitleDlinkData.CREATOR.createFromParcel(source))
        }

        override fun newArray(size: Int): Array<AISubtitleDlinkResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Delegates to the nested object, so the parcel holds exactly the strings that
        // AISubtitleDlinkData.CREATOR reads back in createFromParcel.
        data.writeToParcel(parcel, flags)
    }
}
