/*
 * Browsing history entry with hand-written Parcelable code. writeToParcel and CREATOR must use the
 * same field order and types, or values are read into the wrong fields.
 */
package com.lanrelia.verse.history.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class BrowsingHistory(
    val id: Int = 0,
    val userId: String,
    val title: String? = null,
    val url: String,
    val date: Long = System.currentTimeMillis(),
    val thumbnail: String
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Order is id, userId, title, url, date, thumbnail; only title is written as possibly null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(userId)
        out.writeString(title)
        out.writeString(url)
        out.writeLong(date)
        out.writeString(thumbnail)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrowsingHistory> = object : Parcelable.Creator<BrowsingHistory> {
            override fun createFromParcel(parcel: Parcel): BrowsingHistory {
                // The date read from the parcel is passed in directly, so the restored entry keeps
                // its stored time. A null read back for userId, url or thumbnail throws because of
                // the !! checks.
                return BrowsingHistory(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<BrowsingHistory?> {
                return arrayOfNulls(size)
            }

        }
    }
}
