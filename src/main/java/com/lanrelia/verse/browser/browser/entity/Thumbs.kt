/*
 * Holds an icon and up to three image URLs read by Gson, and can be passed in a Parcel or through
 * Java serialization.
 */
package com.lanrelia.verse.browser.browser.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class Thumbs(
    @SerializedName("icon")
    var icon: String? = "",
    @SerializedName("url1")
    var url1: String? = "",
    @SerializedName("url2")
    var url2: String? = "",
    @SerializedName("url3")
    var url3: String? = "",
) : Parcelable, Serializable {

    /**
     * The write order here must match the argument order in createFromParcel, because Parcel
     * strings are read back by position.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(icon)
        out.writeString(url1)
        out.writeString(url2)
        out.writeString(url3)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Thumbs> {
            override fun createFromParcel(parcel: Parcel) = Thumbs(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )

            override fun newArray(size: Int): Array<Thumbs?> = arrayOfNulls(size)
        }
    }
}
