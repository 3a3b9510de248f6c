/*
 * Turns device rotation readings into fullscreen changes on PlayerActivity. The activity's check
 * object decides from the angle whether the device is in landscape.
 */
package com.lanrelia.verse.browser.impl.player.ui

import android.view.OrientationEventListener

/**
 * 播放界面手机转屏监听器
 */
class PlayerActivityOrientationListener(private val activity: PlayerActivity): OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        activity.check.checkGravity(activity, orientation) { isLandscape ->
            activity.setFullscreen(isLandscape)
        }
    }
}
