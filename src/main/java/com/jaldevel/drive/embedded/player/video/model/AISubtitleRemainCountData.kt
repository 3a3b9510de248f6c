package com.jaldevel.drive.embedded.player.video.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * Total and remaining counts from the server; nothing here limits remainCnt to totalCnt.
 */
data class AISubtitleRemainCountData(
    @SerializedName("total_cnt")
    val totalCnt: Int,
    @SerializedName("remain_cnt")
    val remainCnt: Int,
) : Response() {

    /**
     * Recreate AISubtitleRemainCountData from serialized parcel.
     */
    constructor(parcel: Parcel) : this(
        totalCnt = parcel.readInt(),
        remainCnt = parcel.readInt()
    )

    /**
     * this method writes the fields to the parcel in declaration order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // totalCnt must be written first and remainCnt second to match the constructor; both are
        // plain Ints, so swapping them would not fail, just give wrong values.
        out.writeInt(totalCnt)
        out.writeInt(remainCnt)
    }

    /**
     * Creator that rebuilds AISubtitleRemainCountData objects
     * from a Parcel.
     */
    companion object {
        /**
         * Static field required for Android to find the creator when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AISubtitleRemainCountData> = RemainCountDataParcelCreator()
    }

    /**
     * This  class  implements the  Parcelable.Creator  interface using
     *  two  methods responsible to create the required object  through
     *  Parcel: createFromParcel() and newArray().
     */
    class RemainCountDataParcelCreator : Parcelable.Creator<AISubtitleRemainCountData> {
        override fun createFromParcel(parcel: Parcel): AISubtitleRemainCountData {
            return AISubtitleRemainCountData(parcel)
        }

        override fun newArray(size: Int): Array<AISubtitleRemainCountData?> {
            return arrayOfNulls(size)
        }
    }
}
