/*
 * Immutable bookmark record that can be passed between Android components as a Parcel. The
 * secondary constructor reads the fields in exactly the order writeToParcel writes them, and
 * CREATOR rebuilds instances through that constructor, so any field change must be mirrored in
 * both places.
 */
package com.lanrelia.verse.browser.impl.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Bookmark(
    val id: Int = 0,
    val link: String,
    val userId: String,
    val name: String,
    val favicon: String? = null,
    val addTime: Long = System.currentTimeMillis()
) : Parcelable {

    /**
     * The !! calls on link, userId and name throw if a null string sits in those slots; favicon
     * alone may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(link)
        parcel.writeString(userId)
        parcel.writeString(name)
        parcel.writeString(favicon)
        parcel.writeLong(addTime)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Bookmark> {
        override fun createFromParcel(parcel: Parcel): Bookmark {
            return Bookmark(parcel)
        }

        override fun newArray(size: Int): Array<Bookmark?> {
            return arrayOfNulls(size)
        }

    }
}
