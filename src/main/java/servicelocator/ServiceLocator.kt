package servicelocator

import java.util.concurrent.ConcurrentHashMap

/**
 * The app's registry of services by name; the Application registers them at start.
 */
object ServiceLocator {
    private val services = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun register(name: String, service: Any) {
        // A second registration under the same name replaces the first.
        services[name] = service
    }

    @JvmStatic
    fun getService(name: String): Any? = services[name]
}
