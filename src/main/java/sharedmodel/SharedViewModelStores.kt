package sharedmodel

import com.lanrelia.verse.arc.viewmodel.SharedViewModelStoreOwner

/**
 * One SharedViewModelStoreOwner per scope key, kept until the scope is released.
 */
object SharedViewModelStores {
    /**
     * Guarded by the synchronized methods, since HashMap itself is not thread-safe.
     */
    private val owners = HashMap<String, SharedViewModelStoreOwner>()

    @Synchronized
    fun get(key: String): SharedViewModelStoreOwner = owners.getOrPut(key) { SharedViewModelStoreOwner() }

    @Synchronized
    fun release(key: String) {
        // The next get for this key makes a fresh, empty owner.
        owners.remove(key)
    }
}
