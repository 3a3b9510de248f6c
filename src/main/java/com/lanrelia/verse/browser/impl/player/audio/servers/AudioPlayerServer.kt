/*
 * Owns one play util for the service's lifetime and publishes itself through a static instance,
 * which the util reads through a lambda. setup runs once, on the first non-null Intent, and after
 * that every Intent goes to handleIntent. onDestroy releases the util and clears the instance only
 * if it still points to this service.
 */
package com.lanrelia.verse.browser.impl.player.audio.servers

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.lanrelia.verse.browser.impl.player.audio.servers.util.AudioPlayServiceUtilImp

/**
 * The audio playback service: each Intent it is started with goes to the play util, whose media
 * source is set up before the first one.
 */
class AudioPlayerServer : Service() {
    private lateinit var playUtil: AudioPlayServiceUtilImp
    private var sourceReady = false

    override fun onCreate() {
        super.onCreate()
        // The util is built before instance is set. The lambda reads instance each time it is
        // called, not at construction.
        playUtil = AudioPlayServiceUtilImp(this) { instance }
        instance = this
    }

    internal fun getPlayUtil(): AudioPlayServiceUtilImp = playUtil

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            if (!sourceReady) {
                playUtil.setup()
                sourceReady = true
            }
            playUtil.handleIntent(it)
        }
        // A null Intent is ignored. START_NOT_STICKY tells the system not to recreate the service
        // after killing it.
        return START_NOT_STICKY
    }

    /**
     * The returned Binder has no methods of its own; binding only keeps the service alive while
     * bound.
     */
    override fun onBind(intent: Intent): IBinder = Binder()

    override fun onDestroy() {
        playUtil.release()
        // The identity check keeps a newer service's instance in place if an older service is
        // destroyed after it.
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        private var instance: AudioPlayerServer? = null

        fun getInstance(): AudioPlayerServer? = instance
    }
}
