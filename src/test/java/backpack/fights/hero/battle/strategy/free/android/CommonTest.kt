/*
 * Exercises CommonManager on a newly started MainActivity: the notification permission request and
 * the splash removal, the EU check from the looked-up country, and the store jump. It also covers
 * the review flow, the consent form and its revocation, notices from the server, the device info
 * and the log switch. Some tests point IPSeekerUtils or ConstantUtils at a second GameServer and
 * then stop it to reach the failure path.
 */
package backpack.fights.hero.battle.strategy.free.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.FrameLayout
import com.google.android.ump.UserMessagingPlatform
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.server.GameServer
import syvitor.common.CommonManager
import syvitor.platform.PlatformManager
import syvitor.utils.IPSeekerUtils
import syvitor.utils.LogUtils
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class CommonTest {
    private lateinit var activity: MainActivity
    private val common get() = CommonManager.instance!!

    @Before
    fun start() {
        activity = AppHost.start().get()
    }

    @Test
    fun startAsksNotificationsAndHideSplashLeavesUnity() {
        // Startup must request POST_NOTIFICATIONS. After hideSplash, the UnityPlayer is the
        // container's only child.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
        common.hideSplash()
        AppHost.idleUntil { true }
        val container = activity.findViewById<FrameLayout>(R.id.main_layout_container)!!
        assertEquals(1, container.childCount)
        assertTrue(container.getChildAt(0) is UnityPlayer)
    }

    @Test
    fun isEUFollowsTheLookedUpCountry() {
        // A lookup that returns FR answers true. After the server stops, the lookup goes back to
        // AppHost's server, whose answer is false.
        val france = GameServer(countryCode = "FR", region = "IDF").start()
        try {
            IPSeekerUtils.lookupUrl = france.lookupUrl
            common.isEU()
            assertEquals("true", AppHost.awaitMessage("IsEU"))
        } finally {
            france.stop()
        }
        IPSeekerUtils.lookupUrl = AppHost.server.lookupUrl
        common.isEU()
        assertEquals("false", AppHost.awaitMessage("IsEU", 1))
        // A port with no listener makes the lookup fail, and a failed lookup also answers false;
        // indexes 1 and 2 skip the earlier answers.
        IPSeekerUtils.lookupUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/json"
        common.isEU()
        assertEquals("false", AppHost.awaitMessage("IsEU", 2))
    }

    @Test
    fun jumpStoreUsesThePlayStoreWhereInstalled() {
        // Without the Play Store package installed, the jump opens a web address with no target
        // package.
        common.jumpStore("")
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", web.dataString)
        assertNull(web.`package`)
        // Once com.android.vending is installed, the jump uses the market scheme and targets that
        // package.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        common.jumpStore("")
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
        assertEquals("com.android.vending", store.`package`)
    }

    @Test
    fun reviewRunsThePlayReviewFlow() {
        // The review log lines appear only while debug logging is on; finally turns it off again
        // so other tests see the default.
        LogUtils.isDebug = true
        try {
            common.review()
            AppHost.idleUntil { ShadowLog.getLogs().any { "requestReviewFlow" in it.msg } }
        } finally {
            LogUtils.isDebug = false
        }
        // The flow must end by logging a review error with errorCode -1.
        assertTrue(ShadowLog.getLogs().any { "reviewError:{errorCode:-1" in it.msg })
    }

    @Test
    fun consentIsAskedAtStartAndRevocable() {
        val consent = UserMessagingPlatform.getConsentInformation(activity)
        // The consent form is shown at startup; answering yes gives consent.
        AppHost.idleUntil { UserMessagingPlatform.isFormShown }
        UserMessagingPlatform.answerForm(true)
        assertEquals(true, consent.consentGiven)
        // Revocation shows the form again, and answering no withdraws the consent given above.
        common.revocationUMP()
        AppHost.idleUntil { UserMessagingPlatform.isFormShown }
        UserMessagingPlatform.answerForm(false)
        assertEquals(false, consent.consentGiven)
    }

    @Test
    fun noticesComeFromTheServerOrFail() {
        // A new server holds no notices, so the first request fails with 404; after addNotice, the
        // success holds that one notice's body.
        val server = GameServer().start()
        try {
            AppHost.initConfig(server.baseUrl)
            common.getNoticeContent()
            val missing = JSONObject(AppHost.awaitMessage("NoticeFailCallBack"))
            assertEquals(404, missing.getInt("code"))
            server.addNotice(10001, 1, 2, "Update", "New heroes")
            common.getNoticeContent()
            val items = JSONObject(AppHost.awaitMessage("NoticeSucceedCallBack")).getJSONArray("Items")
            assertEquals(1, items.length())
            assertEquals("New heroes", items.getJSONObject(0).getString("Body"))
        } finally {
            server.stop()
        }
        // ConstantUtils still points at the stopped server, so the request fails with 401, read at
        // index 1 after the earlier 404.
        common.getNoticeContent()
        assertEquals(401, JSONObject(AppHost.awaitMessage("NoticeFailCallBack", 1)).getInt("code"))
    }

    @Test
    fun deviceInfoAndLogSwitch() {
        // getInfo returns only the deviceId, which equals the ANDROID_ID that AppHost wrote.
        assertEquals("""{"deviceId":"${AppHost.DEVICE_ID}"}""", PlatformManager.Instance!!.getInfo())
        // isLog follows LogUtils.isDebug, which is off by default and is set back to off here.
        assertFalse(common.isLog)
        LogUtils.isDebug = true
        assertTrue(common.isLog)
        LogUtils.isDebug = false
    }
}
