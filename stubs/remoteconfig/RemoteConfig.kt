// Stand-in for the remote-config service, which is a server outside this program. A value is
// what a test set with setString, else the system property "remoteconfig.<key>" of the run.
package remoteconfig

object RemoteConfig {
    private val values = HashMap<String, String>()

    @Synchronized
    fun setString(key: String, value: String?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    @Synchronized
    fun getString(key: String): String? = values[key] ?: System.getProperty("remoteconfig.$key")
}
