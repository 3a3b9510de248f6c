/*
 * Runs the download manager end to end inside Robolectric against a local HTTP server. The server
 * answers paths under /files/ with a fixed 5000-byte body and answers everything else with 404.
 * Each test starts from a fresh TaskDB and server, and uses StartScreen.runHost to run the main
 * looper and the services the app starts. Database reads go through off, and tasks polls the task
 * list until a condition holds.
 */
package com.lanrelia.verse.downloadmanager

import analytics.AnalyticsTracker
import analyticscollector.AnalyticsCollector
import android.database.sqlite.SQLiteDatabase
import android.view.View
import com.lanrelia.verse.browser.browser.player.DefaultPlayable
import com.lanrelia.verse.browser.impl.R
import com.lanrelia.verse.browser.impl.player.ui.PlayerActivity
import com.lanrelia.verse.downloadmanager.downloadmanager.FsTask
import com.lanrelia.verse.downloadmanager.downloadmanager.TaskDB
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import util.UrlUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import servicelocator.ServiceLocator
import start.StartScreen
import downloadmanager.DownloadManager
import downloadmanager.DownloadType

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private lateinit var server: HttpServer
    /**
     * Bytes count 0 to 127, wrap to -128 and repeat every 256, so index 256 is 0 again; comparing
     * the whole file catches shifted or truncated data.
     */
    private val body = ByteArray(5000) { it.toByte() }
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun serve() {
        // Clears the held TaskDB, so getDatabase opens one for this test's application instead of
        // reusing one from an earlier test.
        ReflectionHelpers.setStaticField(TaskDB::class.java, "instance", null)
        // Port 0 lets the system pick a free port, which url reads back from server.address; a
        // backlog of 0 uses the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val found = exchange.requestURI.path.startsWith("/files/")
            // A length of -1 sends headers with no body, so a missing path gets a bare 404.
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) body.size.toLong() else -1)
            if (found) exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}/$path"
    private val manager get() = ServiceLocator.getService("downloadmananger-service") as DownloadManager

    /** Room refuses the main thread, as the app's callers do not use it. */
    private fun <T> off(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * With the default condition it reads once and returns. Otherwise each pass gives the host 50
     * ms before reading again, and after ten seconds it returns the last list anyway, so the
     * caller's assertion reports what was there.
     */
    private fun tasks(until: (List<FsTask>) -> Boolean = { true }): List<FsTask> {
        var tasks = off { manager.getAllTasks() }
        val end = System.currentTimeMillis() + 10_000
        while (!until(tasks) && System.currentTimeMillis() < end) {
            StartScreen.runHost(50) { false }
            tasks = off { manager.getAllTasks() }
        }
        return tasks
    }

    /**
     * Resetting first makes shownToastCount count only toasts from this click; the wait ends at
     * the first toast or after five seconds.
     */
    private fun tap(screen: PlayerActivity) {
        ShadowToast.reset()
        screen.findViewById<View>(R.id.player_download_video).performClick()
        StartScreen.runHost(5_000) { ShadowToast.shownToastCount() > 0 }
    }

    @Test
    fun downloadButtonFetchesThePlayingItemOnce() {
        AnalyticsTracker.flush(true) {}
        // startFromHost returns null when nothing was launched, hence the !!.
        val screen = StartScreen.startFromHost(listOf(DefaultPlayable(url("files/clip.mp4"), "clip.mp4")))!!.get() as PlayerActivity
        tap(screen)
        assertEquals(1, ShadowToast.shownToastCount())
        AnalyticsTracker.flush(true) {}
        // The newest click event must carry the item's file name under from.
        assertEquals("clip.mp4", AnalyticsCollector.received.last { it.first == "video_player_download_click" }.second["from"].asString)

        // Waits until there is exactly one task and it has finished.
        val task = tasks { it.singleOrNull()?.state == FsTask.STATE_FINISHED }.single()
        assertEquals(FsTask.STATE_FINISHED, task.state)
        assertEquals(body.size.toLong(), task.fileLength)
        assertTrue(File(task.filePath).readBytes().contentEquals(body))
        assertEquals("video", File(task.filePath).parentFile!!.name)

        // A second tap on the same item still shows one toast and must not add a task.
        tap(screen)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(1, tasks().size)
    }

    @Test
    fun noItemDownloadsNothing() {
        // Built without an Intent, so the player has no item.
        val screen = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
        AnalyticsTracker.flush(true) {}
        // Events are counted before the click; an equal count afterwards shows the click sent
        // none.
        val sent = AnalyticsCollector.received.size
        screen.findViewById<View>(R.id.player_download_video).performClick()
        StartScreen.runHost(500) { false }
        AnalyticsTracker.flush(true) {}
        assertEquals(sent, AnalyticsCollector.received.size)
        assertTrue(tasks().isEmpty())
    }

    @Test
    fun typeByAddressAndFailedFetch() {
        // Matching ignores letter case and the query string, and m3u8 lists count as video while
        // mp3 does not.
        assertTrue(UrlUtils.isVideoUrl("http://h/a/b.MP4?x=1"))
        assertTrue(UrlUtils.isVideoUrl("http://h/list.m3u8"))
        assertFalse(UrlUtils.isVideoUrl("http://h/song.mp3"))

        // The address lies outside /files/, so the server answers 404.
        val task = off { manager.createTask("song", "song.mp3", url("missing/song.mp3"), DownloadType.audio(), "test", null, false)!! }
        assertEquals("audio", File(task.filePath).parentFile!!.name)
        manager.startTask(task)
        assertEquals(FsTask.STATE_FAILED, tasks { it.single().state == FsTask.STATE_FAILED }.single().state)
        // A failed fetch leaves no file at the target path.
        assertFalse(File(task.filePath).exists())
    }

    @Test
    fun versionOneDatabaseMigratesToFour() {
        // The file is named after the TaskDB class and written before TaskDB has opened it.
        val file = app.getDatabasePath(TaskDB::class.java.name).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE `Task` (`taskId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `taskName` TEXT NOT NULL, " +
                    "`fileName` TEXT NOT NULL, `fileLength` INTEGER NOT NULL, `resUrl` TEXT NOT NULL, `cachePath` TEXT NOT NULL, " +
                    "`filePath` TEXT NOT NULL, `state` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)"
            )
            db.execSQL("INSERT INTO Task VALUES (7, '', 'old', 'old.mp4', 3, 'http://h/old.mp4', 'c', 'f', 2, 1, 1)")
            // Marking the file as version 1 makes the next open upgrade it to 4.
            db.version = 1
        }
        val old = off { TaskDB.getDatabase(app).taskDao.getAll().single() }
        // Id and name survive, and the columns added later read as empty text and false.
        assertEquals(listOf(7L, "old", "", "", false), listOf(old.taskId, old.taskName, old.actionSource, old.sniffWay, old.isSeries))
        assertEquals(4, off { TaskDB.getDatabase(app).openHelper.readableDatabase.version })
    }
}
