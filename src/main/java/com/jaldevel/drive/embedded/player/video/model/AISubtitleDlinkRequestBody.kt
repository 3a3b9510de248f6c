/*
 * Request body for fetching an AI subtitle link: five string fields mapped to JSON keys by the
 * serialized names. When parcelled, they are written and read as five strings in declaration
 * order, so a change to one side must be matched on the other.
 */
package com.jaldevel.drive.embedded.player.video.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 获取AI字幕下载链接请求体
 *
 * @param lang 语言
 * @param md5 文件md5
 * @param fsid 文件fsid
 * @param modelType 模型类型
 * @param transType 翻译类型
 * */
data class AISubtitleDlinkRequestBody(
    @SerializedName("fsid") val fsid: String,
    @SerializedName("md5") val md5: String,
    @SerializedName("lang") val lang: String,
    @SerializedName("model_type") val modelType: String = "0",
    @SerializedName("trans_type") val transType: String = "0",
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<AISubtitleDlinkRequestBody> {
        override fun createFromParcel(source: Parcel): AISubtitleDlinkRequestBody {
            // The positions must match writeToParcel: fsid, md5, lang, modelType, transType. The
            // "0" defaults are not used here, because every field is read from the parcel.
            return AISubtitleDlinkRequestBody(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<AISubtitleDlinkRequestBody?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Writes all five fields, so the model and translation types survive the round trip even when
     * they differ from "0".
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fsid)
        parcel.writeString(md5)
        parcel.writeString(lang)
        parcel.writeString(modelType)
        parcel.writeString(transType)
    }
}
