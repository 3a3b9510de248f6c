/*
 * On the host's ON_DESTROY, clears every registry entry owned by the fragment and detaches this
 * observer; the fragment must be assigned before any event arrives.
 */
package com.lanrelia.verse.compose.base.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import mixincompose.MixInComposeRegistry

/**
 * 宿主销毁后，从注册表中移除其对应记录并注销自身监听
 */
class MixInComposeLifecycleObserver : LifecycleEventObserver {

    lateinit var fragment: Fragment

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            MixInComposeRegistry.removeAllByOwner(MixInComposeRegistry, fragment)
            // Detaching only works if this observer was added to this same fragment's lifecycle.
            fragment.lifecycle.removeObserver(this)
        }
    }
}
