/*
 * Starts the main activity under Robolectric and checks in one pass that its container holds two
 * views with the Unity player first, that six manager singletons exist, that the consent form
 * comes up, and that both full-screen ad units finish loading.
 */
package backpack.fights.hero.battle.strategy.free.android

import android.widget.FrameLayout
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syvitor.account.AccountManager
import syvitor.ad.AdManager
import syvitor.analytics.AnalyticsManager
import syvitor.common.CommonManager
import syvitor.iap.IAPManager
import syvitor.platform.PlatformManager

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun mainActivityComesUpWhole() {
        val activity = AppHost.start().get()
        val container = activity.findViewById<FrameLayout>(R.id.main_layout_container)!!
        assertEquals(2, container.childCount)
        assertTrue(container.getChildAt(0) is UnityPlayer)
        assertNotNull(CommonManager.instance)
        assertNotNull(AnalyticsManager.instance)
        assertNotNull(AdManager.instance)
        assertNotNull(IAPManager.getInstance())
        assertNotNull(PlatformManager.Instance)
        assertNotNull(AccountManager.instance)
        AppHost.idleUntil { UserMessagingPlatform.isFormShown }
        // The consent stub's consentRequired defaults to true, so the info update stores REQUIRED;
        // a run that set it false would read NOT_REQUIRED here instead.
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, UserMessagingPlatform.getConsentInformation(activity).consentStatus)
        // This wait holds only while the AppLovin stub's noFill stays false, since with it set
        // every load reports no fill.
        AppHost.idleUntil { AdManager.instance!!.isReady("InterstitialAd") && AdManager.instance!!.isReady("RewardVideoAd") }
    }
}
