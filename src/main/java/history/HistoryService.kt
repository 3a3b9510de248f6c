package history

/**
 * The viewing history, registered as "history-service".
 */
interface HistoryService {
    /**
     * Records one viewing of a video; every argument except isSeries may be null.
     */
    fun addHistory(
        videoTitle: String?,
        videoUrl: String?,
        processedVideoUrl: String?,
        thumbnail: String?,
        videoSize: String?,
        videoDuration: Long?,
        watchDuration: Long?,
        watchProgress: Int?,
        serverVideoId: Long?,
        isSeries: Boolean,
        serverVideoType: Int?
    )
}
