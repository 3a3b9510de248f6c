/*
 * Downloads the item the player is currently on, as an extension of PlayerActivity. It reads the
 * player index on the main thread, looks the playable up in playList and records a click event. It
 * then asks the download-manager service to create and start a task. A toast shows on the main
 * thread once a task starts, or when a task with the same title already exists. Nothing is
 * downloaded when the index is out of range, the service is absent, or the playable has no URL or
 * title.
 */
package com.lanrelia.verse.browser.impl.player.ui

import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.UrlUtils
import analytics.AnalyticsTracker
import analytics.EventParams
import servicelocator.ServiceLocator
import downloadmanager.DownloadManager
import downloadmanager.DownloadType

internal suspend fun PlayerActivity.downloadCurrentPlayable() {
    // A null player falls back to index 0, the first playlist entry.
    val index = withContext(Dispatchers.Main) { player?.currentMediaItemIndex ?: 0 }
    val playable = playList.getOrNull(index)

    if (playable == null) {
        return
    }
    // fileType stays null when resourceUrl is null, which maps to DownloadType.other() below.
    val fileType = playable.resourceUrl
        ?.let { url -> if (UrlUtils.isVideoUrl(url)) "video" else "audio" }

    AnalyticsTracker.track(
        "video_player_download_click",
        false,
        JsonObject().also {
            // Each parameter value is copied into the JsonObject as a string, and a null value
            // becomes an empty string.
            EventParams().also { event ->
                event.put("from", playable.resourceTitle)

                event.toMap().forEach { (key, value) ->
                    it.addProperty(key, value?.toString().orEmpty())
                }
            }
        }
    )

    ServiceLocator.getService("downloadmananger-service")
        ?.let { it as DownloadManager }
        ?.let download@{ downloadManager ->
            val url = playable.resourceUrl
            val title = playable.resourceTitle

            url ?: return@download
            title ?: return@download

            // A task with the same title already exists
            if (downloadManager.getAllTasks().any { it.getTaskName() == title }) {
                // A duplicate title is treated as already downloaded: the same toast shows and no
                // task is created.
                withContext(Dispatchers.Main) { showDownloadFinishToast() }
                return@download
            }

            val task = downloadManager.createTask(
                name = title,
                title = title,
                url = url,
                fileType = when (fileType) {
                    "video" -> DownloadType.video()
                    "audio" -> DownloadType.audio()
                    else -> DownloadType.other()
                },
                downloadSource = "video_player_title_bar",
                referrerUrl = null,
                multiPlayFlag = playList.size > 1
            )
            // createTask may return null, and in that case nothing starts and no toast appears.
            task?.let(downloadManager::startTask)

            task?.let {
                withContext(Dispatchers.Main) { showDownloadFinishToast() }
            }
        }
}
