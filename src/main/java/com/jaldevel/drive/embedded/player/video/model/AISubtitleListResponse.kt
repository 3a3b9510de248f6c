package com.jaldevel.drive.embedded.player.video.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * Wrapper whose parcel form is just the nested list data.
 */
data class AISubtitleListResponse(
    @SerializedName("data")
    val data: AISubtitleListData
) : Response() {

    /**
     * Recreate AISubtitleListResponse from serialized parcel.
     */
    constructor(parcel: Parcel) : this(
        data = AISubtitleListData.CREATOR.createFromParcel(parcel)
    )

    /**
     * this method writes the wrapped data to the parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Delegates to AISubtitleListData, which writes size, items, md5, fsid in that order.
        data.writeToParcel(out, flags)
    }

    /**
     * Creator that rebuilds AISubtitleListResponse objects
     * from a Parcel.
     */
    companion object {
        /**
         * Static field required for Android to find the creator when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AISubtitleListResponse> = ListResponseParcelCreator()
    }

    /**
     * This  class  implements the  Parcelable.Creator  interface using
     *  two  methods responsible to create the required object  through
     *  Parcel: createFromParcel() and newArray().
     */
    class ListResponseParcelCreator : Parcelable.Creator<AISubtitleListResponse> {
        override fun createFromParcel(parcel: Parcel): AISubtitleListResponse {
            return AISubtitleListResponse(parcel)
        }

        override fun newArray(size: Int): Array<AISubtitleListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
