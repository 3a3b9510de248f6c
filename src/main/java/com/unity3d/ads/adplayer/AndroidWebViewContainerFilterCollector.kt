package com.unity3d.ads.adplayer

import kotlinx.coroutines.flow.FlowCollector

// Forwards a value downstream only when it is true
class AndroidWebViewContainerFilterCollector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False values are dropped, so downstream only ever receives true.
        if (value) downstream.emit(value)
    }
}
