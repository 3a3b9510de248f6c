/*
 * Gives several lifecycle owners one shared ViewModelStore that lives until the last registered
 * host is destroyed. register adds a host once and watches for its destruction, which then calls
 * unregister. unregister clears the store and releases the scope name from SharedViewModelStores
 * once no hosts remain.
 */
package com.lanrelia.verse.arc.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import app.AppContext
import kotlinx.coroutines.launch
import sharedmodel.SharedViewModelStores

open class SharedViewModelStoreOwner : ViewModelStoreOwner,
    HasDefaultViewModelProviderFactory {

    private val hosts = ArrayList<LifecycleOwner>()

    private val viewModelStoreLazy by lazy { ViewModelStore() }

    private val defaultFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(AppContext.getApplication())
    override val viewModelStore: ViewModelStore get() = viewModelStoreLazy

    override val defaultViewModelProviderFactory: ViewModelProvider.AndroidViewModelFactory get() = defaultFactory

    // Each host is tracked once and removed again when it is destroyed
    fun register(scopeName: String, host: LifecycleOwner) {
        // The check and add run inside a coroutine on the host's scope, so a second registration
        // of the same host is skipped and not observed twice.
        host.lifecycleScope.launch {
            if (!hosts.contains(host)) {
                hosts.add(host)
                host.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        host.lifecycle.removeObserver(this)
                        unregister(scopeName, host)
                    }
                })
            }
        }
    }

    fun unregister(scopeName: String, host: LifecycleOwner) {
        hosts.remove(host)
        // With hosts A and B, destroying A keeps the store, and destroying B then clears it.
        if (hosts.isEmpty()) {
            viewModelStore.clear()
            SharedViewModelStores.release(scopeName)
        }
    }
}
