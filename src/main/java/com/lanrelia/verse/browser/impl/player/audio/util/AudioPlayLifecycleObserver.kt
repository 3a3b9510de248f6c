/*
 * Lifecycle observer for audio playback that receives each lifecycle event of its owner and takes
 * no action on it.
 */
package com.lanrelia.verse.browser.impl.player.audio.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AudioPlayLifecycleObserver : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }
}
