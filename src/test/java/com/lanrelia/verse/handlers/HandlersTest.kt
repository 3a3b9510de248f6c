/*
 * Checks lifecycle-driven registries and small handlers in Robolectric. Host is a LifecycleOwner
 * that starts resumed and is destroyed by hand through its registry. That lets each test see what
 * a registry keeps or drops when its owner ends. LazyTaskDispatcher is driven by idling the main
 * looper, and SharedViewModelStores by creating and destroying two hosts that share one key.
 */
package com.lanrelia.verse.handlers

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanrelia.verse.arc.viewmodel.SharedViewModelStoreOwner
import com.lanrelia.verse.browser.impl.sniffer.SnifferManagerKt
import com.lanrelia.verse.compose.base.utils.MixInComposeLifecycleObserver
import com.lanrelia.verse.componentmanager.event.ComponentEventRegistry
import com.lanrelia.verse.componentmanager.event.IComponentEvent
import com.lanrelia.verse.utils.task.LazyTaskDispatcher
import com.unity3d.ads.adplayer.AndroidWebViewContainerFilterFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import mixincompose.MixInComposeRegistry
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sharedmodel.SharedViewModelStores

@RunWith(RobolectricTestRunner::class)
class HandlersTest {

    private class Host : LifecycleOwner {
        /**
         * Starting at RESUMED lets a single ON_DESTROY take the owner straight to destroyed.
         */
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    /**
     * An empty model, used only to compare the instances handed out by the shared store.
     */
    class Counter : ViewModel()

    @Test
    fun filterFlowPassesOnlyTrue() = runBlocking {
        /**
         * Only true values pass, in their original order.
         */
        assertEquals(listOf(true, true), AndroidWebViewContainerFilterFlow(flowOf(false, true, false, true)).toList())
    }

    @Test
    fun lazyTaskRunsOnIdleOnePerPassAndDroppedOnDestroy() {
        val ran = ArrayList<String>()
        val host = Host()
        LazyTaskDispatcher.registerIdleHandler()
        LazyTaskDispatcher.addTask { ran.add("first") }
        // Bound to host, which is destroyed before any idle pass, so this task must never run.
        LazyTaskDispatcher.addTaskWithLifecycle(host.lifecycle) { ran.add("dropped") }
        LazyTaskDispatcher.addTask { ran.add("second") }
        host.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Adding tasks runs nothing until the looper goes idle.
        assertTrue(ran.isEmpty())
        // The empty post gives the looper work to finish. Each idle pass that follows is expected
        // to run exactly one pending task, first and then second.
        Handler(Looper.getMainLooper()).post {}
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("first"), ran)
        Handler(Looper.getMainLooper()).post {}
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("first", "second"), ran)
        // The queue ends empty, with the dropped task gone as well.
        assertTrue(LazyTaskDispatcher.pendingTasks.isEmpty())
    }

    @Test
    fun componentHandlerKeptOnceAndDroppedOnDestroy() {
        val host = Host()
        val handler = object : IComponentEvent {}
        ComponentEventRegistry.registerWithLifecycle(host.lifecycle, HandlersTest::class.java, handler)
        // The same handler is added twice, once tied to host, and must be listed once; handlers
        // are looked up by class name.
        ComponentEventRegistry.register(HandlersTest::class.java, handler)
        assertEquals(listOf(handler), ComponentEventRegistry.getHandlers(HandlersTest::class.java.name))
        host.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Destroying host removes the handler altogether, including the untied registration.
        assertTrue(ComponentEventRegistry.getHandlers(HandlersTest::class.java.name).isEmpty())
    }

    @Test
    fun mixInEntriesRemovedWhenFragmentDestroyed() {
        val fragment = Fragment()
        // Entries are seeded directly, keyed by the fragment the observer watches.
        MixInComposeRegistry.entriesByOwner[fragment] = mutableListOf("entry")
        val host = Host()
        val observer = MixInComposeLifecycleObserver().also { it.fragment = fragment }
        // The event source is host, not the fragment; ON_STOP keeps the entries, and only
        // ON_DESTROY removes them.
        observer.onStateChanged(host, Lifecycle.Event.ON_STOP)
        assertTrue(MixInComposeRegistry.entriesByOwner.containsKey(fragment))
        observer.onStateChanged(host, Lifecycle.Event.ON_DESTROY)
        assertTrue(!MixInComposeRegistry.entriesByOwner.containsKey(fragment))
    }

    @Test
    fun sharedStoreClearedAndReleasedWithLastHost() {
        val owner = SharedViewModelStores.get("scope")
        // The same key returns the same owner while that owner is in use.
        assertSame(owner, SharedViewModelStores.get("scope"))
        val first = Host()
        val second = Host()
        owner.register("scope", first)
        owner.register("scope", second)
        // Runs the main looper so any work posted by register is done before the store is used.
        shadowOf(Looper.getMainLooper()).idle()
        val model = ViewModelProvider(owner)[Counter::class.java]

        first.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // With one host left, the store and its model are kept.
        assertSame(model, ViewModelProvider(owner)[Counter::class.java])
        second.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Destroying the last host clears the store, so a new Counter is made, and the key then
        // yields a new owner.
        assertNotSame(model, ViewModelProvider(owner)[Counter::class.java])
        assertNotSame(owner, SharedViewModelStores.get("scope"))
    }

    @Test
    fun snifferDomainsParsed() {
        // The parsed list must hold these five domains in this order.
        assertArrayEquals(
            arrayOf("youtube.com", "tiktok.com", "facebook.com", "instagram.com", "twitter.com"),
            SnifferManagerKt.loadSniffDomains()
        )
    }
}
