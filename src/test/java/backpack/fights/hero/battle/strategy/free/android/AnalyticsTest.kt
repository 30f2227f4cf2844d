/*
 * Sends events and user properties through AnalyticsManager with a destination name and checks
 * where each one lands. YFData calls appear in YFDataAgent.records in call order, and Adjust and
 * Firebase events appear in those libraries' logs. The GA event and the Firebase event with data
 * must appear in no log.
 */
package backpack.fights.hero.battle.strategy.free.android

import android.util.Log
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.YFDataAgent.Record
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import syvitor.analytics.AnalyticsManager

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @Test
    fun eventsAndUserPropertiesGoWhereTheirTypeSays() {
        // Has Robolectric keep verbose lines under the Firebase Analytics tag FA, which the wait
        // below searches.
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        val activity = AppHost.start().get()
        AppHost.startAdjust(activity)
        val analytics = AnalyticsManager.instance!!
        analytics.onEvent("abc123", "Adjust")
        analytics.onEvent("fb_event", "Firebase")
        analytics.onEvent("typed_ga", "GA")
        analytics.onEvent("yf_event", """{"level":3}""", "YFData")
        analytics.onEvent("def456", """{"level":3}""", "Adjust")
        analytics.onEvent("firebase_with_data", """{"level":3}""", "Firebase")
        analytics.onTrackUserSetOnce("""{"first":1}""", "YFData")
        analytics.onTrackUserSet("""{"vip":2}""", "YFData")
        analytics.onTrackUserAdd("""{"gems":5}""", "YFData")
        analytics.onTrackUserSet("""{"vip":3}""", "Adjust")
        // Only the four YFData calls are recorded, in order; user properties carry an empty event
        // id, and the Adjust user property adds no record.
        assertEquals(listOf(
            Record("trackEvents", "yf_event", """{"level":3}"""),
            Record("trackUserSetOnce", "", """{"first":1}"""),
            Record("trackUserSet", "", """{"vip":2}"""),
            Record("trackUserAdd", "", """{"gems":5}"""),
        ), YFDataAgent.records)
        // Adjust and Firebase log on their own schedule, so the looper runs until all three lines
        // appear.
        AppHost.idleUntil {
            AppHost.logged("Adjust", "event'abc123'") && AppHost.logged("Adjust", "event'def456'") &&
                AppHost.logged("FA", "Logging event: origin=app,name=fb_event,")
        }
        assertFalse(ShadowLog.getLogs().any { "typed_ga" in it.msg || "firebase_with_data" in it.msg })
    }
}
