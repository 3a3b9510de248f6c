package history

import account.AccountService
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Keeps one ViewingHistory row per call in the app's database, for the signed-in user.
 */
class HistoryServiceImpl(context: Context) : HistoryService,
    SQLiteOpenHelper(context, DATABASE, null, 1) {

    /**
     * Runs only when the database file is first created, at schema version 1.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT NOT NULL, " +
                "videoTitle TEXT, videoUrl TEXT, processedVideoUrl TEXT, thumbnail TEXT, date INTEGER NOT NULL, " +
                "videoSize TEXT, videoDuration INTEGER, watchDuration INTEGER, watchProgress INTEGER, " +
                "serverVideoId INTEGER NOT NULL, isSeries INTEGER NOT NULL, serverVideoType INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    override fun addHistory(
        videoTitle: String?, videoUrl: String?, processedVideoUrl: String?, thumbnail: String?,
        videoSize: String?, videoDuration: Long?, watchDuration: Long?, watchProgress: Int?,
        serverVideoId: Long?, isSeries: Boolean, serverVideoType: Int?
    ) {
        val row = ContentValues().apply {
            // Rows are kept per user under the current account's id.
            put("userId", AccountService.userId())
            put("videoTitle", videoTitle)
            put("videoUrl", videoUrl)
            put("processedVideoUrl", processedVideoUrl)
            put("thumbnail", thumbnail)
            // The viewing time in milliseconds since the epoch.
            put("date", System.currentTimeMillis())
            put("videoSize", videoSize)
            put("videoDuration", videoDuration)
            put("watchDuration", watchDuration)
            put("watchProgress", watchProgress)
            // These three columns are NOT NULL, so a missing value is stored as 0, as is false.
            put("serverVideoId", serverVideoId ?: 0L)
            put("isSeries", if (isSeries) 1 else 0)
            put("serverVideoType", serverVideoType ?: 0)
        }
        // insert reports a failed write by returning -1 instead of throwing.
        writableDatabase.insert(TABLE, null, row)
    }

    companion object {
        const val DATABASE = "history.db"
        const val TABLE = "viewing_history"
    }
}
