package com.lanrelia.verse.player.api

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import com.jaldevel.drive.cloudfile.io.model.CloudFile

/**
 * The new video player, registered as "videoplayer-service" where it is part of the app.
 */
interface VideoPlayerService {
    fun playLocalVideos(
        activity: Activity, launcher: ActivityResultLauncher<Intent>, files: MutableList<CloudFile>,
        startPos: Int, startTime: Long, from: String?, extras: Bundle
    )

    /**
     * Same parameters as playLocalVideos, for cloud files instead of local ones.
     */
    fun playCloudVideos(
        activity: Activity, launcher: ActivityResultLauncher<Intent>, files: MutableList<CloudFile>,
        startPos: Int, startTime: Long, from: String?, extras: Bundle
    )
}
