/*
 * Keeps a thread-safe map from string keys to lists of component event handlers. Callers add
 * handlers with register, or with registerWithLifecycle so the handler is removed when a page's
 * lifecycle is destroyed. Dispatch code reads them back through getHandlers.
 */
package com.lanrelia.verse.componentmanager.event

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import componentkey.key
import java.util.concurrent.ConcurrentHashMap

/**
 * 组件事件注册对象, 注意, 需要考虑组件注册所在页面的生命周期
 */

object ComponentEventRegistry {

    private val listenersByKey = ConcurrentHashMap<String, MutableList<IComponentEvent>>()

    internal fun getHandlers(key: String): List<IComponentEvent> {
        // Returns the stored list itself, so later register or unregister calls change what a
        // caller holds; a key never registered gets a fresh empty list that is not put in the map.
        return listenersByKey[key] ?: arrayListOf<IComponentEvent>()
    }

    @Synchronized
    fun register(
        clazz: Class<*>,
        iComponentHandler: IComponentEvent,
        key: String = clazz.key,
    ) {
        // The first handler for a key creates the list, and putting it back stores it; a handler
        // already in the list is not added twice.
        val handlers = listenersByKey[key] ?: mutableListOf()
        if (handlers.contains(iComponentHandler).not()) {
            handlers.add(iComponentHandler)
        }
        listenersByKey[key] = handlers
    }

    @Synchronized
    fun registerWithLifecycle(
        lifecycle: Lifecycle,
        clazz: Class<*>,
        iComponentHandler: IComponentEvent,
        key: String = clazz.key,
    ) {
        register(clazz, iComponentHandler, key)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                unregister(clazz, iComponentHandler, key)
            }
        })
    }

    @Synchronized
    fun unregister(
        clazz: Class<*>,
        iComponentHandler: IComponentEvent,
        key: String = clazz.key,
    ) {
        // Removal leaves the list in the map even when it becomes empty; a handler that was never
        // registered is ignored.
        listenersByKey[key]?.remove(iComponentHandler)
    }
}
