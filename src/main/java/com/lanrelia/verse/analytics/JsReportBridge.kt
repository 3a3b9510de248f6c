/*
 * Receives analytics events from a web page through a JavaScript interface, flattens the event's
 * JSON parameters into string values, lets a caller-supplied hook adjust that map, and forwards
 * the result to AnalyticsTracker.
 */
package com.lanrelia.verse.analytics

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import analytics.AnalyticsTracker
import analytics.EventParams

@Keep
class JsReportBridge(
    private val commonTrackScope: EventParams.(String, JsonObject) -> Unit = { _, _ -> }
) {

    @JavascriptInterface
    fun report(eventName: String, eventParamsJson: String) {
        // Malformed JSON, or JSON that is not an object, turns into an empty object, so a named
        // event is still tracked without parameters.
        val eventParams = runCatching {
            JsonParser.parseString(eventParamsJson).asJsonObject
        }.getOrDefault(JsonObject())

        if (eventName.isBlank()) return

        val params = JsonObject()
        val paramMap = EventParams()
        eventParams.asMap()?.forEach { item ->
            if (item.value.isJsonObject || item.value.isJsonArray) {
                paramMap.put(item.key, item.value.toString())
            } else {
                // Falls back to "null" when the value cannot be read as a string
                paramMap.put(item.key, try {
                    item.value.asString
                } catch (e: Exception) {
                    "null"
                })
            }
        }
        // The hook runs after flattening and sees the flattened map as its receiver, along with
        // the event name and the raw parsed JSON.
        commonTrackScope(paramMap, eventName, eventParams)
        paramMap.toMap().forEach {
            // Null map values become empty strings.
            params.addProperty(it.key, (it.value?.toString() ?: ""))
        }
        AnalyticsTracker.track(eventName, true, params)
    }
}
