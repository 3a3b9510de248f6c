package com.lanrelia.verse.browser.impl.player.ui

import android.app.Activity
import android.provider.Settings
import android.view.OrientationEventListener

/**
 * Decides landscape or portrait from the sensor's angle and reports each change, while the
 * device's auto-rotate is on. An orientation chosen with the fullscreen button is held until the
 * device is turned that way.
 */
class LPCheckUtil {
    private var landscape: Boolean? = null
    private var held: Boolean? = null

    fun checkGravity(activity: Activity, angle: Int, onChanged: (Boolean) -> Unit) {
        // Auto-rotate off (0, also the default when the setting is unreadable) ignores the sensor
        // entirely.
        if (Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 0) return
        val now = when {
            angle == OrientationEventListener.ORIENTATION_UNKNOWN -> return
            // Within 30° of 90 or 270 is landscape, within 30° of 0 or 180 portrait; angles
            // between, e.g. 45, keep the last state.
            angle in 60..120 || angle in 240..300 -> true
            angle <= 30 || angle >= 330 || angle in 150..210 -> false
            else -> return
        }
        // While held, the orientation is tracked without reporting; reaching the held one releases
        // the hold.
        if (held != null) {
            if (held == now) held = null
            landscape = now
            return
        }
        if (now != landscape) {
            landscape = now
            onChanged(now)
        }
    }

    fun clickSwitchDirection(fullscreen: Boolean) {
        held = fullscreen
    }
}
