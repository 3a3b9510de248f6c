package com.lanrelia.verse.browser.impl.player.audio.servers.util

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.AppContext

/**
 * The connection to the audio service: reports whether it is bound and, once bound, delivers the
 * Intent that waited for the binding.
 */
internal class AudioServiceConnection(private val onBound: (Boolean) -> Unit) : ServiceConnection {
    private var pendingIntent: Intent? = null

    fun setIntent(intent: Intent) {
        // Only the last Intent set before binding is kept; earlier ones are dropped.
        pendingIntent = intent
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        onBound(true)
        // Started only once the binding is up, then cleared so a later reconnect does not send it
        // again.
        pendingIntent?.let { AppContext.get().startService(it) }
        pendingIntent = null
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        onBound(false)
    }
}
