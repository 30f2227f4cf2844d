/*
 * Checks the ad flow through AdManager: both ad types load at start, and showing one reports
 * AdCallBackState ordinals to Unity and sends ad_show and ad_end events. It then logs the ad
 * revenue to Adjust and loads the next ad. Failed loads retry after waits that grow. Loads fail
 * while AppLovinSdk.noFill is true; the After method clears it, so each test begins with ads
 * filling.
 */
package backpack.fights.hero.battle.strategy.free.android

import android.os.Looper
import com.applovin.sdk.AppLovinSdk
import com.fineboost.sdk.dataacqu.YFDataAgent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import syvitor.ad.AdManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdTest {
    private val ads get() = AdManager.instance!!

    @After
    fun fill() {
        AppLovinSdk.noFill = false
    }

    private fun startWithAdsLoaded(): MainActivity {
        val activity = AppHost.start().get()
        // Ads load asynchronously after the activity starts, so the looper runs until both types
        // report ready.
        AppHost.idleUntil { ads.isReady("InterstitialAd") && ads.isReady("RewardVideoAd") }
        return activity
    }

    /**
     * Keeps only the trackEvents records and pairs each event id with its parsed data.
     */
    private fun adEvents() = YFDataAgent.records.filter { it.call == "trackEvents" }.map { it.eventId to JSONObject(it.data) }

    @Test
    fun bothAdsLoadAtStart() {
        startWithAdsLoaded()
        assertFalse(ads.isReady("Banner"))
    }

    @Test
    fun interstitialShowsReportsAndReloads() {
        AppHost.startAdjust(startWithAdsLoaded())
        ads.showInterstitialAd("pos1")
        AppHost.idleUntil { AppHost.received("InterstitialAdCallBackState").size == 2 }
        // 0 then 1 are the ordinals of Display and then Close.
        assertEquals(listOf("0", "1"), AppHost.received("InterstitialAdCallBackState"))
        assertEquals(listOf("ad_show", "ad_end"), adEvents().map { it.first })
        adEvents().forEach {
            assertEquals("pos1", it.second.getString("adPosition"))
            assertEquals("int_video", it.second.getString("adType"))
        }
        // After the close, the revenue reaches Adjust's log and a new interstitial loads.
        AppHost.idleUntil { AppHost.logged("Adjust", "/ad_revenue") && ads.isReady("InterstitialAd") }
    }

    @Test
    fun rewardedShowsRewardsAndReloads() {
        AppHost.startAdjust(startWithAdsLoaded())
        ads.showRewardVideoAd("pos2")
        AppHost.idleUntil { AppHost.received("RewardVideoAdCallBackState").size == 3 }
        // The rewarded flow reports Display (0), Rewarded (4) and Close (1), in that order.
        assertEquals(listOf("0", "4", "1"), AppHost.received("RewardVideoAdCallBackState"))
        assertEquals(listOf("ad_show", "ad_end"), adEvents().map { it.first })
        adEvents().forEach {
            assertEquals("pos2", it.second.getString("adPosition"))
            assertEquals("reward_video", it.second.getString("adType"))
        }
        AppHost.idleUntil { AppHost.logged("Adjust", "/ad_revenue") && ads.isReady("RewardVideoAd") }
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs only what falls due.
     * This lets a test check a retry time from both sides.
     */
    private fun waitFor(seconds: Double) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

    @Test
    fun failedLoadsRetryAfterGrowingWaitsUntilASuccess() {
        AppLovinSdk.noFill = true
        AppHost.start()
        AppHost.idleUntil { true }
        // Loads keep failing for the first 2 s; they only succeed once noFill is cleared.
        waitFor(2.0)
        AppLovinSdk.noFill = false
        // At 5.9 s after the first idle no interstitial is ready, and at 6.0 s both are, so the
        // successful retry falls due between those times.
        waitFor(3.9)
        assertFalse(ads.isReady("InterstitialAd"))
        waitFor(0.1)
        assertTrue(ads.isReady("InterstitialAd") && ads.isReady("RewardVideoAd"))
        AppLovinSdk.noFill = true
        // With loads failing again, showing the interstitial uses it up and its reload fails. The
        // next interstitial is ready between 1.9 s and 2.0 s later.
        ads.showInterstitialAd("pos3")
        AppHost.idleUntil { true }
        AppLovinSdk.noFill = false
        waitFor(1.9)
        assertFalse(ads.isReady("InterstitialAd"))
        waitFor(0.1)
        assertTrue(ads.isReady("InterstitialAd"))
    }

    @Test
    fun displayFailureReportsAndLoadsAgain() {
        // No ad loads while noFill is set at start, so showing the rewarded ad reports only 2,
        // DisplayFailed. Another load then follows and succeeds because noFill has been cleared.
        AppLovinSdk.noFill = true
        AppHost.start()
        AppHost.idleUntil { true }
        AppLovinSdk.noFill = false
        ads.showRewardVideoAd("pos4")
        AppHost.idleUntil { AppHost.received("RewardVideoAdCallBackState").isNotEmpty() }
        assertEquals(listOf("2"), AppHost.received("RewardVideoAdCallBackState"))
        AppHost.idleUntil { ads.isReady("RewardVideoAd") }
    }
}
