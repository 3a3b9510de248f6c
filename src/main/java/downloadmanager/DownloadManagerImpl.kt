package downloadmanager

import account.AccountService
import android.content.Context
import com.lanrelia.verse.downloadmanager.downloadmanager.FsTask
import com.lanrelia.verse.downloadmanager.downloadmanager.TaskDB
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Downloads kept in TaskDB; one task is fetched at a time, off the main thread.
 */
class DownloadManagerImpl(context: Context) : DownloadManager {
    /**
     * Opened on first use, so building the manager does not touch the database.
     */
    private val dao by lazy { TaskDB.getDatabase(context).taskDao }
    private val root = File(context.filesDir, "downloads")
    /**
     * One thread runs startTask jobs in submission order; a second task waits until the first
     * ends.
     */
    private val executor = Executors.newSingleThreadExecutor()

    override fun getAllTasks(): List<FsTask> = dao.getAll()

    override fun createTask(
        name: String, title: String, url: String, fileType: DownloadType,
        downloadSource: String, referrerUrl: String?, multiPlayFlag: Boolean
    ): FsTask {
        // Slashes in the title become underscores so it cannot add folders: title "a/b" is saved
        // as video/a_b under downloads.
        val file = File(File(root, fileType.folder), title.replace('/', '_'))
        val now = System.currentTimeMillis()
        return FsTask().apply {
            userId = AccountService.userId()
            taskName = name
            fileName = file.name
            resUrl = url
            // Bytes go to the .part file first; filePath only appears once the whole body has been
            // copied.
            cachePath = file.path + ".part"
            filePath = file.path
            state = FsTask.STATE_WAITING
            createTime = now
            updateTime = now
            actionSource = downloadSource
            isSeries = multiPlayFlag
            // Inserting assigns the id: taskId 0 is bound as NULL, so the database picks a new
            // one.
            taskId = dao.insert(this)
        }
    }

    override fun startTask(task: FsTask) {
        executor.execute {
            record(task, FsTask.STATE_RUNNING)
            val cache = File(task.cachePath)
            // ok is renameTo's result; any exception on the way makes it false.
            val ok = runCatching {
                cache.parentFile?.mkdirs()
                val connection = URL(task.resUrl).openConnection()
                // A non-2xx HTTP status fails the task before anything is written.
                if (connection is HttpURLConnection && connection.responseCode !in 200..299) error("HTTP ${connection.responseCode}")
                connection.getInputStream().use { input -> cache.outputStream().use { input.copyTo(it) } }
                cache.renameTo(File(task.filePath))
            }.getOrDefault(false)
            // The length is read from the renamed file; on failure the partial .part file is
            // deleted.
            if (ok) task.fileLength = File(task.filePath).length() else cache.delete()
            record(task, if (ok) FsTask.STATE_FINISHED else FsTask.STATE_FAILED)
        }
    }

    /**
     * Stamps updateTime with each state change and writes the whole row back.
     */
    private fun record(task: FsTask, state: Int) {
        task.state = state
        task.updateTime = System.currentTimeMillis()
        dao.update(task)
    }
}
