package com.jaldevel.drive.cloudfile.io.model

import com.lanrelia.verse.browser.browser.player.Playable

/**
 * A file handed to the video player service: a cloud file or a local one, with the item it came
 * from.
 */
class CloudFile {
    var id: Long = 0L
    var filename: String = ""
    var dlink: String = ""
    var path: String = ""
    var localUrl: String = ""
    var localThumbnailUrl: String? = null
    /**
     * Only set through setThumbUrl; null means no thumbnail was given.
     */
    private var thumbUrl: String? = null
    var duration: Long = 0L
    var size: Long = 0L
    var md5: String? = null
    var serverVideoId: Long = 0L
    var isSeries: Boolean = false
    var serverVideoType: Int = 0
    /**
     * Null unless the file was made from a playable item.
     */
    var playable: Playable? = null

    fun setThumbUrl(url: String?) {
        thumbUrl = url
    }

    fun getThumbUrl(): String? = thumbUrl
}
