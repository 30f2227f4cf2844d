/*
 * Hosts the Unity player and, on creation, sets the layout, may ask for the notification
 * permission, then runs the overridable hooks initView, setListener and initSDK in that order.
 * initView stores the container that initSDK passes to the splash layout together with the Unity
 * player view, so a subclass overriding initView must still assign it or call super.
 */
package backpack.fights.hero.battle.strategy.free.android

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import cg.splash.SplashActivity
import syvitor.utils.LogUtils

open class BaseActivity : UnityPlayerActivity() {
    /**
     * Null until initView runs, then read with !! in initSDK.
     */
    private var layoutContainer: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because findViewById only searches the current
        // content view.
        setContentView(this.layoutId)
        this.askNotificationPermission()
        // Must run before initSDK, which depends on layoutContainer being assigned here.
        this.initView()
        this.setListener()
        this.initSDK()
    }

    @get:LayoutRes
    open val layoutId: Int
        get() = backpack.fights.hero.battle.strategy.free.android.R.layout.activity_main

    open fun initView() {
        layoutContainer = findViewById(backpack.fights.hero.battle.strategy.free.android.R.id.main_layout_container)
    }

    open fun initSDK() {
        // Throws if the layout has no main_layout_container view, since findViewById then leaves
        // the field null.
        SplashActivity.instance.showSplashLayout(this, layoutContainer!!, mUnityPlayer)
    }

    open fun setListener() {
    }

    private fun askNotificationPermission() {
        // Only Android 13 and later have the runtime notification permission; on older versions
        // nothing is asked or logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                LogUtils.d("notificationPermission ===> 通知权限已申请")
            } else if (this.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // In this branch only a log line is written and no request is launched.
                LogUtils.d("notificationPermission ===> 显示通知权限弹窗")
            } else {
                LogUtils.d("notificationPermission ===> 申请通知权限")
                this.requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Registered as a property initializer during construction, so the launcher exists before
     * onCreate calls askNotificationPermission; the callback only logs the result.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        this.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                LogUtils.d("notificationPermission ===> 通知权限允许")
            } else {
                LogUtils.d("notificationPermission ===> 通知权限不允许")
            }
        }
}
