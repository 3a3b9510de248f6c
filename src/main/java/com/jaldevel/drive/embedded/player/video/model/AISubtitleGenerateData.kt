/*
 * Holds the result of subtitle generation: the link, file ids, language, surl and an integer
 * transTime. dlink, fsid and md5 are var and can be reassigned after parsing, while the rest are
 * fixed. In a parcel, the five strings come first, followed by one int.
 */
package com.jaldevel.drive.embedded.player.video.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class AISubtitleGenerateData(
    @SerializedName("dlink") var dlink: String,
    @SerializedName("fsid") var fsid: String,
    @SerializedName("md5") var md5: String,
    @SerializedName("lang") val lang: String,
    @SerializedName("surl") val surl: String,
    @SerializedName("trans_time") val transTime: Int
) : Response() {

    companion object CREATOR : Parcelable.Creator<AISubtitleGenerateData> {
        override fun createFromParcel(source: Parcel): AISubtitleGenerateData {
            // The order is dlink, fsid, md5, lang, surl, then transTime as an int. A null string
            // fails the !! assertion.
            return AISubtitleGenerateData(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt()
            )
        }

        override fun newArray(size: Int): Array<AISubtitleGenerateData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dlink)
        parcel.writeString(fsid)
        parcel.writeString(md5)
        parcel.writeString(lang)
        parcel.writeString(surl)
        // The int goes last, so createFromParcel must call readInt only after its five readString
        // calls.
        parcel.writeInt(transTime)
    }
}
