package com.unity3d.ads.adplayer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits the upstream values that pass the filtering collector
class AndroidWebViewContainerFilterFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call builds a new wrapper, so no wrapper is shared between collections.
        upstream.collect(
            AndroidWebViewContainerFilterCollector(collector)
        )
    }
}
