/*
 * Routes analytics calls to Adjust, YF or Firebase according to a type string, using one wrapper
 * of each created at construction. Each method forwards only when the type names a backend that
 * supports that call, and silently drops anything else.
 */
package syvitor.analytics

class AnalyticsManager {
    private var myAnalyticsAdjust: AnalyticsAdjust? = null
    private var myAnalyticsYF: AnalyticsYF? = null
    private var myAnalyticsFirebase: AnalyticsFirebase? = null

    /**
     * The fields start null, so every check here passes and all three wrappers always exist
     * afterwards; the !! uses below rely on this.
     */
    init {
        if (myAnalyticsAdjust == null) {
            myAnalyticsAdjust = AnalyticsAdjust()
        }
        if (myAnalyticsYF == null) {
            myAnalyticsYF = AnalyticsYF()
        }
        if (myAnalyticsFirebase == null) {
            myAnalyticsFirebase = AnalyticsFirebase()
        }
    }

    /**
     * Must run before any Firebase event, since AnalyticsFirebase.onEvent needs the instance set
     * here.
     */
    fun initAnalytics() {
        myAnalyticsFirebase!!.initFirebase()
    }

    fun onEvent(eventId: String, analyticsType: String) {
        if (analyticsType == ADJUST) {
            myAnalyticsAdjust!!.onEvent(eventId)
        } else if (analyticsType == FIRE_BASE) {
            myAnalyticsFirebase!!.onEvent(eventId)
        }
    }

    /**
     * Firebase is not reachable here; type "Firebase" with event data does nothing.
     */
    fun onEvent(eventId: String, eventData: String, analyticsType: String) {
        if (analyticsType == ADJUST) {
            myAnalyticsAdjust!!.onEvent(eventId, eventData)
        } else if (analyticsType == YF_DATA) {
            myAnalyticsYF!!.onEvent(eventId, eventData)
        }
    }

    fun onTrackUserSetOnce(eventData: String, analyticsType: String) {
        if (analyticsType == YF_DATA) {
            myAnalyticsYF!!.onTrackUserSetOnce(eventData)
        }
    }

    fun onTrackUserSet(eventData: String, analyticsType: String) {
        if (analyticsType == YF_DATA) {
            myAnalyticsYF!!.onTrackUserSet(eventData)
        }
    }

    fun onTrackUserAdd(eventData: String, analyticsType: String) {
        if (analyticsType == YF_DATA) {
            myAnalyticsYF!!.onTrackUserAdd(eventData)
        }
    }

    companion object {
        /**
         * Not assigned within this class; it stays null until a caller sets it.
         */
        var instance: AnalyticsManager? = null
        private const val FIRE_BASE = "Firebase"
        private const val ADJUST = "Adjust"
        private const val YF_DATA = "YFData"
        private const val GA = "GA"
    }
}
