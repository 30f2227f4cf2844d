/*
 * Thin pass-through to YFDataAgent: event tracking plus three user-property calls (set once, set,
 * add), each passing the data string unchanged.
 */
package syvitor.analytics

import syvitor.utils.LogUtils
import com.fineboost.sdk.dataacqu.YFDataAgent

class AnalyticsYF {
    fun onEvent(eventId: String, eventData: String) {
        // Only onEvent logs its arguments before forwarding.
        LogUtils.d("=== Analytics === YF onEvent ===> eventId:$eventId,eventData:$eventData")
        YFDataAgent.trackEvents(eventId, eventData)
    }

    fun onTrackUserSetOnce(eventData: String) {
        YFDataAgent.trackUserSetOnce(eventData)
    }

    fun onTrackUserSet(eventData: String) {
        YFDataAgent.trackUserSet(eventData)
    }

    fun onTrackUserAdd(eventData: String) {
        YFDataAgent.trackUserAdd(eventData)
    }
}
