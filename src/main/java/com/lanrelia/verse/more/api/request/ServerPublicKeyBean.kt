/*
 * Holds the pp3 value that Gson maps from JSON, and parcels it as its single nullable string.
 */
package com.lanrelia.verse.more.api.request

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Desc : 服务端生成的公钥
 */
@Keep
class ServerPublicKeyBean(@SerializedName("pp3") val pp3: String?): Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(pp3)
    }

    companion object CREATOR : Parcelable.Creator<ServerPublicKeyBean> {
        /**
         * Reads back the one string written by writeToParcel, and a null survives the round trip.
         */
        override fun createFromParcel(parcel: Parcel): ServerPublicKeyBean {
            return ServerPublicKeyBean(parcel.readString())
        }

        override fun newArray(size: Int): Array<ServerPublicKeyBean?> {
            return arrayOfNulls(size)
        }
    }
}
