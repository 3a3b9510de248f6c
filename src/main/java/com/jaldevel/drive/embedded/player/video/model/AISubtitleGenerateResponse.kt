package com.jaldevel.drive.embedded.player.video.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * Wrapper whose parcel form is just the nested data; nothing from Response is written or read
 * here.
 */
data class AISubtitleGenerateResponse(
    @SerializedName("data")
    val data: AISubtitleGenerateData
) : Response() {

    /**
     * Recreate AISubtitleGenerateResponse from serialized parcel.
     */
    constructor(parcel: Parcel) : this(
        data = AISubtitleGenerateData.CREATOR.createFromParcel(parcel)
    )

    /**
     * this method writes the wrapped data to the parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Delegates entirely to the data's own write, so the bytes match what
        // AISubtitleGenerateData.CREATOR reads back.
        data.writeToParcel(out, flags)
    }

    /**
     * Creator that rebuilds AISubtitleGenerateResponse objects
     * from a Parcel.
     */
    companion object {
        /**
         * Static field required for Android to find the creator when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AISubtitleGenerateResponse> = GenerateResponseParcelCreator()
    }

    /**
     * This  class  implements the  Parcelable.Creator  interface using
     *  two  methods responsible to create the required object  through
     *  Parcel: createFromParcel() and newArray().
     */
    class GenerateResponseParcelCreator : Parcelable.Creator<AISubtitleGenerateResponse> {
        override fun createFromParcel(parcel: Parcel): AISubtitleGenerateResponse {
            return AISubtitleGenerateResponse(parcel)
        }

        override fun newArray(size: Int): Array<AISubtitleGenerateResponse?> {
            return arrayOfNulls(size)
        }
    }
}
