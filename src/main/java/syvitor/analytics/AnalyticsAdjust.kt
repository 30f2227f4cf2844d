/*
 * Reports events to Adjust by wrapping each event token in a new AdjustEvent and passing it to
 * Adjust.trackEvent.
 */
package syvitor.analytics

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

class AnalyticsAdjust {
    fun onEvent(eventId: String) {
        Adjust.trackEvent(AdjustEvent(eventId))
    }

    fun onEvent(eventId: String, eventData: String) {
        val adjustEvent = AdjustEvent(eventId)
        adjustEvent.addCallbackParameter("", "")
        Adjust.trackEvent(adjustEvent)
    }
}
