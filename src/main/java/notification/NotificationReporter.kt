package notification

import analytics.AnalyticsTracker
import com.google.gson.JsonObject

/** Reports that a page was opened from the app's notification. */
object NotificationReporter {
    fun report(from: String) {
        // Sends one "notification_click" event whose only property is the given from value.
        AnalyticsTracker.track("notification_click", false, JsonObject().apply { addProperty("from", from) })
    }
}
