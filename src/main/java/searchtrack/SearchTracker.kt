package searchtrack

import analytics.AnalyticsTracker
import com.google.gson.JsonObject

/** Counts searches that the user starts. */
object SearchTracker {
    fun onSearch() {
        // False queues the event until a full batch or a flush sends it.
        AnalyticsTracker.track("search_start", false, JsonObject())
    }
}
