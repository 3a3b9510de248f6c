package com.jaldevel.drive.embedded.player.video.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Request sent to generate AI subtitles for a video; Gson uses the SerializedName keys, Parcel
 * uses the fixed field order below.
 */
data class AISubtitleGenerateRequestBody(
    @SerializedName("fsid")
    val fsid: String,
    @SerializedName("md5")
    val md5: String,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("surl")
    val surl: String,
    @SerializedName("shareid")
    val shareId: String,
    @SerializedName("shareuk")
    val shareUK: String,
    @SerializedName("video_time")
    val videoTime: Int,
) : Parcelable {

    /**
     * Recreate AISubtitleGenerateRequestBody from serialized parcel.
     */
    constructor(parcel: Parcel) : this(
        fsid = parcel.readString()!!,
        md5 = parcel.readString()!!,
        lang = parcel.readString()!!,
        surl = parcel.readString()!!,
        shareId = parcel.readString()!!,
        shareUK = parcel.readString()!!,
        videoTime = parcel.readInt()
    )

    /**
     * this method writes the fields to the parcel in declaration order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Write order must match the Parcel constructor's read order exactly; swapping two
        // writeString calls silently swaps fsid, md5 or the other strings on read.
        out.writeString(fsid)
        out.writeString(md5)
        out.writeString(lang)
        out.writeString(surl)
        out.writeString(shareId)
        out.writeString(shareUK)
        // The Int goes last because the constructor reads it last; a null string written above
        // would make its readString()!! throw on read.
        out.writeInt(videoTime)
    }

    /**
     * this method returns the default 0.
     */
    override fun describeContents() = 0

    /**
     * Creator that rebuilds AISubtitleGenerateRequestBody objects
     * from a Parcel.
     */
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android framework looks up by
         * reflection to unparcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AISubtitleGenerateRequestBody> = RequestBodyParcelCreator()
    }

    /**
     * This  class  implements the  Parcelable.Creator  interface using
     *  two  methods responsible to create the required object  through
     *  Parcel: createFromParcel() and newArray().
     */
    class RequestBodyParcelCreator : Parcelable.Creator<AISubtitleGenerateRequestBody> {
        override fun createFromParcel(parcel: Parcel): AISubtitleGenerateRequestBody {
            return AISubtitleGenerateRequestBody(parcel)
        }

        override fun newArray(size: Int): Array<AISubtitleGenerateRequestBody?> {
            return arrayOfNulls(size)
        }
    }
}
