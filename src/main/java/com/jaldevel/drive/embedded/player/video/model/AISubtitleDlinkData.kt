/*
 * Carries a subtitle download link with the file's fsid and md5, mapped from JSON by the
 * serialized names and parcelled as three strings that createFromParcel reads back in the order
 * they were written.
 */
package com.jaldevel.drive.embedded.player.video.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class AISubtitleDlinkData(
    @SerializedName("dlink") val dlink: String,
    @SerializedName("fsid") val fsid: String,
    @SerializedName("md5") val md5: String
) : Response() {

    companion object CREATOR : Parcelable.Creator<AISubtitleDlinkData> {
        override fun createFromParcel(source: Parcel): AISubtitleDlinkData {
            // Reads the fields in the order writeToParcel writes them: dlink, fsid, md5. Any null
            // string makes the !! assertion throw.
            return AISubtitleDlinkData(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AISubtitleDlinkData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dlink)
        parcel.writeString(fsid)
        parcel.writeString(md5)
    }
}
