// Stand-in for the analytics collector service that receives the app's events; the real one is
// a remote server outside this program. It keeps what it received in memory.
package analyticscollector

import com.google.gson.JsonObject

object AnalyticsCollector {
    val received = ArrayList<Pair<String, JsonObject>>()

    @Synchronized
    fun send(events: List<Pair<String, JsonObject>>) {
        received.addAll(events)
    }
}
