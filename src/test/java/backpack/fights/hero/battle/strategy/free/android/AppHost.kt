/*
 * The host's part of starting the app under Robolectric: what Android does and Robolectric does
 * not (the manifest's init providers, install-time permissions, the device's ANDROID_ID, binding
 * the measurement service, a device without the framework credential service), then MainActivity
 * launched as Android launches it. Also waits for answers that travel through other threads and
 * the main looper.
 */
package backpack.fights.hero.battle.strategy.free.android

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.facebook.internal.FacebookInitProvider
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.android.gms.measurement.AppMeasurementService
import com.google.firebase.provider.FirebaseInitProvider
import com.unity3d.player.UnityPlayer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowServiceManager
import standin.server.GameServer
import syvitor.utils.ConstantUtils
import syvitor.utils.IPSeekerUtils

object AppHost {
    private const val PACKAGE = "backpack.fights.hero.battle.strategy.free.android"
    const val DEVICE_ID = "5d1c0ffee5d1c0ff"

    /** The game's server and IP lookup stand-in that every run uses. */
    val server: GameServer by lazy { GameServer().start() }

    // ConstantUtils' paths as a new process has them, before the game's initConfig.
    private val paths = listOf("LOGIN", "BIND", "UN_BIND", "ARCHIVE", "NOTICE")
        .map { ConstantUtils::class.java.getDeclaredField(it).apply { isAccessible = true } }
    private val relativePaths = paths.map { it.get(null) }

    /** Points the app at a server, as the game's ConstantUtils.initConfig does in a new process. */
    fun initConfig(baseUrl: String) {
        paths.zip(relativePaths).forEach { (field, path) -> field.set(null, path) }
        ConstantUtils.initConfig(baseUrl)
    }

    /** Launches MainActivity against the server stand-in, as the game would after its start. */
    fun start(): ActivityController<MainActivity> {
        UnityPlayer.messages.clear()
        YFDataAgent.records.clear()
        val app = RuntimeEnvironment.getApplication()
        // A device has an ANDROID_ID, and Android reads Settings.System's android_id from
        // Settings.Secure; Robolectric has neither.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        // Android grants the manifest's normal permissions at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        initConfig(server.baseUrl)
        IPSeekerUtils.lookupUrl = server.lookupUrl
        ShadowServiceManager.setServiceAvailability("credential", false)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "$PACKAGE.firebaseinitprovider")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "$PACKAGE.FacebookInitProvider")
        // Android creates and binds the app's measurement service when Firebase asks for it.
        val measurement = Intent("com.google.android.gms.measurement.START")
            .setComponent(ComponentName(PACKAGE, AppMeasurementService::class.java.name))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            measurement, measurement.component,
            Robolectric.buildService(AppMeasurementService::class.java).create().get().onBind(measurement))
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Starts Adjust as the game does once its activity runs (initialised, then told of the resume),
     * in sandbox mode, offline so that nothing leaves the machine.
     */
    fun startAdjust(activity: MainActivity) {
        val config = AdjustConfig(activity, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX)
        config.setLogLevel(LogLevel.VERBOSE)
        Adjust.initSdk(config)
        Adjust.switchToOfflineMode()
        Adjust.onResume()
    }

    /** Whether a library has logged a line that holds text. */
    fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { text in it.msg }

    /** Runs the main looper until condition holds; fails after timeoutMs. */
    fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out; the game got ${UnityPlayer.messages}" }
            Thread.sleep(10)
        }
    }

    /** The messages the game got on one method, in order. */
    fun received(method: String) = UnityPlayer.messages.filter { it.method == method }.map { it.message }

    /** Waits for the first message on a method after the first `after` ones. */
    fun awaitMessage(method: String, after: Int = 0): String {
        idleUntil { received(method).size > after }
        return received(method)[after]
    }
}
