package com.jaldevel.drive.embedded.player.video.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * One language entry in the subtitle list; showText has no SerializedName and defaults to empty,
 * so Gson key "showText" maps to it. Gson leaves it null when the key is absent.
 */
data class AISubtitleListDataList(
    @SerializedName("lang")
    val lang: String,
    @SerializedName("convert_record")
    var convertRecord: Int,
    @SerializedName("isconvert")
    val isConvert: Boolean,
    var showText: String = ""
) : Response() {

    /**
     * Recreate AISubtitleListDataList from serialized parcel.
     */
    constructor(parcel: Parcel) : this(
        lang = parcel.readString()!!,
        convertRecord = parcel.readInt(),
        isConvert = parcel.readInt() != 0,
        showText = parcel.readString().orEmpty()
    )

    /**
     * this method writes the fields to the parcel in declaration order,
     * the boolean as 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(lang)
        out.writeInt(convertRecord)
        // Parcel has no boolean write here, so true is stored as 1 and false as 0; the constructor
        // treats any nonzero as true.
        if (isConvert) {
            out.writeInt(1)
        } else {
            out.writeInt(0)
        }
        // showText is parcelled even though it is local state; a null one is read back as empty.
        out.writeString(showText)
    }

    /**
     * Creator that rebuilds AISubtitleListDataList objects
     * from a Parcel.
     */
    companion object {
        /**
         * Static field required for Android to find the creator when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AISubtitleListDataList> = ListDataItemParcelCreator()
    }

    /**
     * This  class  implements the  Parcelable.Creator  interface using
     *  two  methods responsible to create the required object  through
     *  Parcel: createFromParcel() and newArray().
     */
    class ListDataItemParcelCreator : Parcelable.Creator<AISubtitleListDataList> {
        override fun createFromParcel(parcel: Parcel): AISubtitleListDataList {
            return AISubtitleListDataList(parcel)
        }

        override fun newArray(size: Int): Array<AISubtitleListDataList?> {
            return arrayOfNulls(size)
        }
    }
}
