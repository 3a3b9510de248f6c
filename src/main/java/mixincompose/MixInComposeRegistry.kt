package mixincompose

import java.util.concurrent.ConcurrentHashMap

/**
 * Mix-in compose entries kept per owning page.
 */
object MixInComposeRegistry {
    val entriesByOwner = ConcurrentHashMap<Any, MutableList<Any>>()

    fun removeAllByOwner(registry: MixInComposeRegistry, owner: Any) {
        // Drops the owner's whole list at once; an unknown owner changes nothing.
        registry.entriesByOwner.remove(owner)
    }
}
