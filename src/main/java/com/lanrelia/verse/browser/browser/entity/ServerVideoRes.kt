/*
 * Models a video resource from a server as a Gson-mapped data class that is also a Playable and an
 * Android Parcelable. The outer class holds four optional nested records, and each has its own
 * hand-written Parcel writer and CREATOR reader. The outer writer puts a 0/1 presence flag before
 * each nested record and then lets that record write itself. Derived getters turn the raw fields
 * into a category label, source type, title, thumbnail and URLs; the URLs come from a
 * BrowserService looked up by name on every call. assembleEpisodeList builds one playable copy per
 * episode by cloning through Gson and then overwriting the file-specific fields.
 */
package com.lanrelia.verse.browser.browser.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.lanrelia.verse.browser.browser.player.Playable
import java.io.Serializable
import browserservice.BrowserService
import servicelocator.ServiceLocator

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor
 * for Gson to use. A JSON key that is absent keeps its default, while an explicit JSON null leaves
 * a nested record null, which is why every getter below reads them with safe calls.
 */
@Keep
data class ServerVideoRes(
    @SerializedName("from")
    var from: Int = 0,
    @SerializedName("resource_info")
    var resourceInfo: ResourceInfo? = ResourceInfo(),
    @SerializedName("share_info")
    var shareInfo: ShareInfo? = ShareInfo(),
    @SerializedName("share_user")
    var shareUser: ShareUser? = ShareUser(),
    @SerializedName("youtube_info")
    var youtubeInfo: YoutubeInfo? = YoutubeInfo()
) : Playable(), Parcelable {
    val category: String
        get() {
            // When from is 3, only youtubeInfo decides the label; resourceInfo is never consulted,
            // even for the adult flag.
            if (from == 3) { // youtube
                // shortsStatus is a non-null Int, but the safe call on youtubeInfo makes the
                // result nullable, so comparing it to true also treats a missing youtubeInfo as
                // not Shorts.
                if (youtubeInfo?.shortsStatus?.equals(1) == true) {
                    return "Shorts"
                }

                // The elvis return is non-local: a null youtubeInfo returns "" from the whole
                // getter. runCatching turns any exception from the lookup into null, and both
                // orEmpty calls then map a missing entry or a failure to "".
                return runCatching {
                    CategoryMaps.youtubeCategories()[youtubeInfo?.categoryId ?: return ""]
                        .orEmpty()
                }.getOrNull().orEmpty()
            }

            // The adult flag overrides the type lookup, so a resource with adult == 1 is labelled
            // NSFW whatever its type is.
            if (resourceInfo?.adult == 1) return "NSFW"

            return runCatching {
                CategoryMaps.resourceTypes()[resourceInfo?.type ?: return ""].orEmpty()
            }.getOrNull().orEmpty()
        }

    /**
     * Resolved again on every read. It is null when the "browser-service" entry resolves to null.
     */
    val downloadUrl: String?
        get() {
            return (ServiceLocator.getService("browser-service") as BrowserService?)?.buildDownloadUrl(
                this
            )
        }

    override fun getMimeType(): String {
        // Always reports an HLS playlist type, whatever the stored share data is, which matches
        // the ".m3u8" suffix the title gets.
        return "application/x-mpegURL"
    }

    override fun getResourceThumbnail(): String? {
        // Null if shareInfo or its cover is null.
        return shareInfo?.cover?.url3
    }

    override fun getResourceTitle(): String {
        // Strips only the last extension. For example, "clip.part.mp4" becomes "clip.part.m3u8". A
        // name without a dot is kept whole, and an empty name gives ".m3u8". Only a null name or a
        // null resourceInfo falls back to the creation time in milliseconds, so two instances made
        // at different moments get different titles.
        return (
                (
                        resourceInfo?.name?.let {
                            if (it.contains(".")) {
                                it.substring(0, it.lastIndexOf("."))
                            } else it
                        } ?: timeStamp.toString()
                        ) + ".m3u8"
                )
    }

    override fun getResourceUrl(): String? {
        // The format argument is sent only for items whose fromPush is set. Otherwise the service
        // gets null and chooses the URL itself.
        return (ServiceLocator.getService("browser-service") as BrowserService?)?.buildResourceUrl(
            this, if (fromPush) "M3U8_FLV_264_480" else null
        )
    }

    override fun getResourceVideoDuration(): Long? {
        return shareInfo?.duration
    }

    override fun getResourceVideoSize(): Long? {
        return shareInfo?.size
    }

    val sourceType: String
        get() = when (resourceInfo?.type) {
            1 -> "resource_circle"
            2 -> "webmaster"
            3 -> "youtube"
            else -> ""
        }
    /**
     * False when resourceInfo is null. assembleEpisodeList clears isDir on each copy it builds, so
     * the episodes it returns report false.
     */
    val isTvSeries: Boolean
        get() = resourceInfo?.isDir == 1L

    @Keep
    data class ResourceInfo(
        @SerializedName("adult")
        var adult: Int = 0,
        @SerializedName("country")
        var country: String? = "",
        @SerializedName("description")
        var description: String? = "",
        @SerializedName("id")
        var id: Long = 0L,
        @SerializedName("is_dir")
        var isDir: Long = 0L,
        @SerializedName("is_recently_update")
        var isRecentlyUpdate: Long = 0L,
        @SerializedName("liked")
        var liked: Long = 0L,
        @SerializedName("liked_count")
        var likedCount: Long = 0L,
        @SerializedName("name")
        var name: String? = "",
        @SerializedName("origin_domain")
        var originDomain: String? = "",
        @SerializedName("origin_url")
        var originUrl: String? = "",
        @SerializedName("pic_size")
        var picSize: PicSize? = PicSize(),
        @SerializedName("product_year")
        var productYear: String? = "",
        @SerializedName("shared")
        var shared: Long = 0L,
        @SerializedName("tag")
        var tag: String? = "",
        @SerializedName("tag_words")
        var tagWords: String? = "",
        @SerializedName("tv_cnt")
        var tvCnt: Int = 0,
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("weight")
        var weight: Long = 0L,
        @SerializedName("server_filename")
        var serverFilename: String? = "",
    ) : Parcelable, Serializable {
        /**
         * Cuts at the first dot, unlike getResourceTitle, which cuts at the last one. For example,
         * "a.b.mkv" gives "a". A name without a dot, or a null name, is returned unchanged.
         */
        val nameWithoutExt: String?
            get() {
                val i = name?.indexOf(".") ?: -1
                if (i < 0) return name
                return name?.substring(0, i)
            }

        // A four-digit number in the file name, else the name without extension
        val seriesEpisode: String
            get() {
                // The lookarounds reject runs that touch other digits, so "12345" never matches.
                // toInt drops leading zeros: "ep_0007.mp4" gives "7". A null serverFilename is
                // searched as "", which finds nothing. The fallback reads name, not
                // serverFilename.
                return runCatching {
                    Regex("(?<!\\d)\\d{4}(?!\\d)").find(serverFilename ?: "")?.value?.toInt()
                        ?.toString()
                }.getOrNull()
                    ?: return nameWithoutExt.orEmpty()
            }

        /**
         * The write order here is the contract with CREATOR.createFromParcel below. Any field
         * added, removed or moved must change in both places, or every later read gets the wrong
         * value.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(adult)
            parcel.writeString(country)
            parcel.writeString(description)
            parcel.writeLong(id)
            parcel.writeLong(isDir)
            parcel.writeLong(isRecentlyUpdate)
            parcel.writeLong(liked)
            parcel.writeLong(likedCount)
            parcel.writeString(name)
            parcel.writeString(originDomain)
            parcel.writeString(originUrl)
            // Writes a 0/1 presence flag so the reader knows whether any PicSize fields follow.
            // Without it a null could not be told apart from a present value.
            if (picSize == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                picSize!!.writeToParcel(parcel, flags)
            }
            parcel.writeString(productYear)
            parcel.writeLong(shared)
            parcel.writeString(tag)
            parcel.writeString(tagWords)
            parcel.writeInt(tvCnt)
            parcel.writeInt(type)
            parcel.writeLong(weight)
            parcel.writeString(serverFilename)
        }

        override fun describeContents(): Int {
            return 0
        }

        @Keep
        data class PicSize(
            @SerializedName("height")
            var height: Long = 0L,
            @SerializedName("width")
            var width: Long = 0L
        ) : Parcelable, Serializable {
            /**
             * Height is written first and read first, matching the constructor's parameter order.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeLong(height)
                parcel.writeLong(width)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<PicSize> {
                override fun createFromParcel(parcel: Parcel): PicSize {
                    return PicSize(parcel.readLong(), parcel.readLong())
                }

                override fun newArray(size: Int): Array<PicSize?> {
                    return arrayOfNulls(size)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<ResourceInfo> {
            override fun createFromParcel(parcel: Parcel): ResourceInfo {
                // Kotlin evaluates constructor arguments left to right, so these reads consume the
                // parcel in exactly the order writeToParcel wrote it. Twenty values are read, and
                // the presence flag decides whether PicSize reads its two longs.
                return ResourceInfo(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else PicSize.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ResourceInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    data class ShareInfo(
        @SerializedName("cover")
        var cover: Thumbs? = Thumbs(),
        @SerializedName("cover_base64")
        var coverBase64: String? = null,
        @SerializedName("duration")
        var duration: Long = 0L,
        @SerializedName("fs_id")
        var fsId: Long = 0L,
        @SerializedName("link")
        var link: String? = "",
        @SerializedName("md5")
        var md5: String? = "",
        @SerializedName("path")
        var path: String? = "",
        @SerializedName("rmd5")
        var rmd5: String? = "",
        @SerializedName("server_ctime")
        var serverCtime: Long = 0L,
        @SerializedName("server_filename")
        var serverFilename: String? = "",
        @SerializedName("server_time")
        var serverTime: Long = 0L,
        @SerializedName("share_id")
        var shareId: Long = 0L,
        @SerializedName("size")
        var size: Long = 0L,
        @SerializedName("thumbs")
        var thumbs: Thumbs? = Thumbs(),
        @SerializedName("uk")
        var uk: Long = 0L
    ) : Parcelable, Serializable {
        /**
         * Both Thumbs fields are framed by presence flags. The first flag comes before everything
         * else, and the second comes just before uk.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (cover == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                cover!!.writeToParcel(parcel, flags)
            }
            parcel.writeString(coverBase64)
            parcel.writeLong(duration)
            parcel.writeLong(fsId)
            parcel.writeString(link)
            parcel.writeString(md5)
            parcel.writeString(path)
            parcel.writeString(rmd5)
            parcel.writeLong(serverCtime)
            parcel.writeString(serverFilename)
            parcel.writeLong(serverTime)
            parcel.writeLong(shareId)
            parcel.writeLong(size)
            if (thumbs == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                thumbs!!.writeToParcel(parcel, flags)
            }
            parcel.writeLong(uk)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ShareInfo> {
            override fun createFromParcel(parcel: Parcel): ShareInfo {
                // The second Thumbs test checks != 0 instead of == 0 but has the same meaning.
                // Null comes from a 0 flag in both cases.
                return ShareInfo(
                    if (parcel.readInt() == 0) null else Thumbs.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    if (parcel.readInt() != 0) Thumbs.CREATOR.createFromParcel(parcel) else null,
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<ShareInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    data class ShareUser(
        @SerializedName("follow_status")
        var followStatus: Long = 0L,
        @SerializedName("follower_cnt")
        var followerCnt: Long = 0L,
        @SerializedName("head_url")
        var headUrl: String? = "",
        @SerializedName("name")
        var name: String? = "",
        @SerializedName("regtime")
        var regtime: Long = 0L
    ) : Parcelable, Serializable {
        /**
         * The reader must consume two longs, two strings and then a long, in this same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(followStatus)
            parcel.writeLong(followerCnt)
            parcel.writeString(headUrl)
            parcel.writeString(name)
            parcel.writeLong(regtime)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ShareUser> {
            override fun createFromParcel(parcel: Parcel): ShareUser {
                return ShareUser(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<ShareUser?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    data class YoutubeInfo(
        @SerializedName("category_id")
        val categoryId: Int = 0,
        @SerializedName("channel_id")
        var channelId: String? = "",
        @SerializedName("origin_res_id")
        var resId: String? = "",
        @SerializedName("shorts_status")
        val shortsStatus: Int = 0
    ) : Parcelable, Serializable {
        /**
         * categoryId and shortsStatus are vals, so a parcel round trip is the only way shown here
         * to rebuild them with new values.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(categoryId)
            parcel.writeString(channelId)
            parcel.writeString(resId)
            parcel.writeInt(shortsStatus)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<YoutubeInfo> {
            override fun createFromParcel(parcel: Parcel): YoutubeInfo {
                return YoutubeInfo(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<YoutubeInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Writes from, then each nested record behind its own presence flag. fromPush and timeStamp
     * are not written, so an instance rebuilt from a parcel starts with fromPush false and a new
     * timestamp.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(from)
        if (resourceInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            resourceInfo!!.writeToParcel(parcel, flags)
        }
        if (shareInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            shareInfo!!.writeToParcel(parcel, flags)
        }
        if (shareUser == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            shareUser!!.writeToParcel(parcel, flags)
        }
        if (youtubeInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            youtubeInfo!!.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns one copy per episode item, in list order, so an empty list gives an empty result. If
     * resourceInfo or shareInfo is null on this object, that record stays null on the copies and
     * its per-episode fields are skipped.
     */
    fun assembleEpisodeList(
        episodeItemList: MutableList<EpisodesResponse.EpisodeItem>,
        fromPush: Boolean = false
    ): List<ServerVideoRes> {
        val list = mutableListOf<ServerVideoRes>()
        episodeItemList.forEach {
            // Each copy must be independent, because its nested records are changed right after
            // and a shared reference would change the original and every other episode.
            val copy = deepCopy()
            // Set after the copy, so each episode carries the caller's flag rather than whatever
            // this object held.
            copy.fromPush = fromPush
            copy.resourceInfo?.apply {
                // Clears the directory mark so an episode is not treated as a series itself.
                isDir = 0
                serverFilename = it.serverFilename
            }
            copy.shareInfo?.apply {
                // cover and thumbs both take the episode's thumbs, so the thumbnail getter shows
                // that episode's image.
                cover = it.thumbs
                fsId = it.fsId
                path = it.path
                md5 = it.md5
                size = it.size
                thumbs = it.thumbs
            }
            list.add(copy)
        }
        return list
    }

    /**
     * Builds a new object graph by serializing to JSON and parsing it back. A new Gson is made on
     * each call, and the result has no nested objects in common with this one.
     */
    fun deepCopy(): ServerVideoRes {
        val gson = Gson()
        return gson.fromJson(gson.toJson(this), ServerVideoRes::class.java)
    }

    /**
     * Kept outside the constructor, so it is not part of equals, hashCode or copy. It only changes
     * which format getResourceUrl asks for.
     */
    var fromPush: Boolean = false

    /**
     * Fixed when the instance is constructed. It is used only for the title fallback, so repeated
     * calls on one instance give the same title.
     */
    private val timeStamp = System.currentTimeMillis()
    companion object CREATOR : Parcelable.Creator<ServerVideoRes> {
        override fun createFromParcel(parcel: Parcel): ServerVideoRes {
            // Reads the flags in the same order writeToParcel wrote them, and builds each nested
            // record only when its flag is non-zero.
            return ServerVideoRes(
                parcel.readInt(),
                if (parcel.readInt() == 0) null else ResourceInfo.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else ShareInfo.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else ShareUser.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() != 0) YoutubeInfo.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<ServerVideoRes?> {
            return arrayOfNulls(size)
        }
    }
}
