// Stand-in for the gray-release switch service (a remote server outside this program): every
// switch is off unless a test turns it on.
package config

object GrayConfig {
    private val enabled = HashSet<String>()

    @Synchronized
    fun setEnabled(key: String, on: Boolean) {
        if (on) enabled.add(key) else enabled.remove(key)
    }

    @Synchronized
    fun isEnabled(key: String): Boolean = key in enabled
}
