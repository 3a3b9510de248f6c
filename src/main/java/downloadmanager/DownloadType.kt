package downloadmanager

/** The kind of a download, which names the folder its file goes to. */
class DownloadType private constructor(val folder: String) {
    /**
     * The folder name becomes the subdirectory under downloads.
     */
    companion object {
        fun video() = DownloadType("video")
        fun audio() = DownloadType("audio")
        fun other() = DownloadType("other")
    }
}
