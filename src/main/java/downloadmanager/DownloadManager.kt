package downloadmanager

import com.lanrelia.verse.downloadmanager.downloadmanager.FsTask

/**
 * The downloads, registered as "downloadmananger-service".
 */
interface DownloadManager {
    /**
     * Every recorded task, whatever its state: waiting, running, finished or failed.
     */
    fun getAllTasks(): List<FsTask>

    /** Records a new waiting task for the address; null when it cannot be recorded. */
    fun createTask(
        name: String,
        title: String,
        url: String,
        fileType: DownloadType,
        downloadSource: String,
        referrerUrl: String?,
        multiPlayFlag: Boolean
    ): FsTask?

    /** Fetches the task's address to its file in the background. */
    fun startTask(task: FsTask)
}
