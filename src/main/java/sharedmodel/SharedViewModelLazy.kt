package sharedmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass

/**
 * A view model taken on first use from the given store (under the key, when there is one).
 */
class SharedViewModelLazy<VM : ViewModel>(
    private val viewModelClass: KClass<VM>,
    private val key: String?,
    private val storeProducer: () -> ViewModelStore,
    private val factoryProducer: () -> ViewModelProvider.Factory
) : Lazy<VM> {
    /**
     * Set on the first read, so later reads skip the provider.
     */
    private var cached: VM? = null

    /**
     * The producers run only until a model is cached; with a key, several models of one class can
     * share one store.
     */
    override val value: VM
        get() = cached ?: ViewModelProvider(storeProducer(), factoryProducer()).let { provider ->
            if (key == null) provider[viewModelClass.java] else provider[key, viewModelClass.java]
        }.also { cached = it }

    override fun isInitialized() = cached != null
}
