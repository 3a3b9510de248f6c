/*
 * Row model for viewing history that is also Parcelable, so it can travel inside a Parcel.
 * writeToParcel and createFromParcel must use the same field order and types. Nullable numbers are
 * written as an int marker, 0 for null or 1 followed by the value, and the reader checks that
 * marker first.
 */
package com.lanrelia.verse.history.db.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * @description : 本地表映射
 */
@Keep
data class ViewingHistory(
    val id: Int = 0,
    val userId: String,
    val videoTitle: String?,
    val videoUrl: String?,
    val processedVideoUrl: String?,
    val thumbnail: String?,
    val date: Long,
    val videoSize: String?,
    val videoDuration: Long?,
    val watchDuration: Long?,
    val watchProgress: Int?,
    val serverVideoId: Long,
    val isSeries: Int,
    val serverVideoType: Int
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        // userId is read back with !!, which holds because the property is non-null.
        out.writeString(userId)
        out.writeString(videoTitle)
        out.writeString(videoUrl)
        out.writeString(processedVideoUrl)
        out.writeString(thumbnail)
        out.writeLong(date)
        out.writeString(videoSize)
        // For videoDuration = 120000 the parcel gets 1 then the long 120000; for null it gets only
        // 0, so the reader skips the long.
        videoDuration.let {
            if (it == null) out.writeInt(0) else {
                out.writeInt(1)
                out.writeLong(it)
            }
        }
        watchDuration.let {
            if (it == null) out.writeInt(0) else {
                out.writeInt(1)
                out.writeLong(it)
            }
        }
        // Unlike the two durations, the value after the marker is an int, so the reader must use
        // readInt here.
        watchProgress.let {
            if (it == null) out.writeInt(0) else {
                out.writeInt(1)
                out.writeInt(it)
            }
        }
        out.writeLong(serverVideoId)
        out.writeInt(isSeries)
        out.writeInt(serverVideoType)
    }

    companion object CREATOR : Parcelable.Creator<ViewingHistory> {
        /**
         * Arguments are read in exactly the write order. A field added in one method but not the
         * other shifts every later value.
         */
        override fun createFromParcel(parcel: Parcel): ViewingHistory {
            return ViewingHistory(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt()==0) null else parcel.readLong(),
                if (parcel.readInt()==0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ViewingHistory?> {
            return arrayOfNulls(size)
        }
    }

}
