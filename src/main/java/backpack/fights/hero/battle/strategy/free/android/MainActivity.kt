/*
 * Main game screen that, after the base splash setup, creates the shared manager singletons and
 * starts their SDKs. It forwards activity results to the account manager and turns the back key
 * into a cancelled-login report while a login is running. The companion instances are only
 * assigned in initSDK, so the !! accesses elsewhere hold only after it has run.
 */
package backpack.fights.hero.battle.strategy.free.android

import android.content.Intent
import android.view.KeyEvent
import syvitor.account.AccountController
import syvitor.account.AccountManager
import syvitor.account.AccountUACommunication
import syvitor.account.LoginState
import syvitor.account.data.AccountLoginData
import syvitor.ad.AdManager
import syvitor.ad.UMPManager
import syvitor.analytics.AnalyticsManager
import syvitor.common.CommonManager
import syvitor.iap.IAPManager
import syvitor.platform.PlatformManager
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class MainActivity : BaseActivity() {
    override fun initSDK() {
        // The splash layout is shown first, before any manager is created.
        super.initSDK()

        // Every instance is assigned before the first init call runs.
        CommonManager.instance = CommonManager(this)
        AnalyticsManager.instance = AnalyticsManager()
        AdManager.instance = AdManager(this)
        IAPManager.setInstance(IAPManager(this))
        PlatformManager.Instance = PlatformManager(this)
        AccountManager.instance = AccountManager(this)

        // Runs after the managers exist and before the analytics, ad, purchase and account init
        // calls.
        UMPManager.requestUMP(this)

        AnalyticsManager.instance!!.initAnalytics()
        AdManager.instance!!.initAd()
        IAPManager.getInstance()!!.initIAP()
        AccountManager.instance!!.initAccount()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Throws if initSDK has not yet assigned AccountManager.instance.
        AccountManager.instance!!.onResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back pressed during a login: report it as a cancelled login
            if (AccountController.mLoginFlag) {
                // The failure is sent as JSON built from the canceled error's code and message and
                // the Facebook channel.
                AccountUACommunication.loginFailCallBack(Json.encodeToString(
                    AccountLoginData.LoginFail(LoginState.Error.CANCELED.code, LoginState.Error.CANCELED.message, LoginState.Channel.FACEBOOK.channel))
                )
                // Clearing the flag stops later back presses from sending another failure report
                // while it stays false.
                AccountController.mLoginFlag = false
            }
            // The back key is always consumed, so it never reaches the superclass whether or not a
            // login was running.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
