package com.jaldevel.drive.embedded.player.video.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * Subtitle list for one file, keyed by md5 and fsid.
 */
data class AISubtitleListData(
    @SerializedName("list")
    val list: List<AISubtitleListDataList>,
    @SerializedName("md5")
    val md5: String,
    @SerializedName("fsid")
    val fsid: String,
) : Response() {

    /**
     * Recreate AISubtitleListData from serialized parcel.
     */
    constructor(parcel: Parcel) : this(
        list = MutableList<AISubtitleListDataList>(parcel.readInt()) {
            // Items are read one by one in the order written; each consumes exactly its own
            // fields, so the next item starts right after it.
            AISubtitleListDataList.CREATOR.createFromParcel(parcel)
        },
        md5 = parcel.readString()!!,
        fsid = parcel.readString()!!
    )

    /**
     * this method writes the list size, each item, then md5 and fsid
     * to the parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Size is written before the items because the constructor needs it to know how many items
        // to read; an empty list writes 0 and no items.
        out.writeInt(list.size)
        list.forEach { it.writeToParcel(out, flags) }
        // md5 and fsid follow the whole list, so any change to an item's layout shifts these reads
        // too.
        out.writeString(md5)
        out.writeString(fsid)
    }

    /**
     * Creator that rebuilds AISubtitleListData objects
     * from a Parcel.
     */
    companion object {
        /**
         * Static field required for Android to find the creator when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AISubtitleListData> = ListDataParcelCreator()
    }

    /**
     * This  class  implements the  Parcelable.Creator  interface using
     *  two  methods responsible to create the required object  through
     *  Parcel: createFromParcel() and newArray().
     */
    class ListDataParcelCreator : Parcelable.Creator<AISubtitleListData> {
        override fun createFromParcel(parcel: Parcel): AISubtitleListData {
            return AISubtitleListData(parcel)
        }

        override fun newArray(size: Int): Array<AISubtitleListData?> {
            return arrayOfNulls(size)
        }
    }
}
