/*
 * Carries out device and platform actions requested from Unity, bound to one host activity.
 * Answers Unity needs, such as the EU check and notice content, go back asynchronously through
 * UnitySendMessage to the UACommunication object, naming the receiving method. Other calls open
 * the Play Store, run the in-app review, hide the splash, revoke consent or restart the app.
 */
package syvitor.common

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import backpack.fights.hero.battle.strategy.free.android.MainActivity
import cg.splash.SplashActivity
import syvitor.ad.UMPManager
import syvitor.notice.NoticeController
import syvitor.utils.IPSeekerUtils
import syvitor.utils.LogUtils
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.model.ReviewErrorCode
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import kotlin.system.exitProcess

class CommonManager(private val mActivity: AppCompatActivity) {
    private val tag = "=== CommonManager ==="
    fun revocationUMP() {
        // Posted to the UI thread, so this returns at once and revocation happens later on the
        // main thread.
        mActivity.runOnUiThread { UMPManager.revocation(mActivity) }
    }

    /**
     * Returns nothing; the answer reaches Unity later through the IsEU message as "true" or
     * "false".
     */
    fun isEU() {
        val euCountries = arrayOf(
            "AT",
            "BE",
            "BG",
            "HR",
            "DK",
            "EE",
            "FI",
            "FR",
            "DE",
            "GR",
            "HU",
            "IS",
            "IE",
            "IT",
            "LV",
            "LI",
            "LT",
            "LU",
            "MT",
            "NL",
            "NO",
            "PL",
            "PT",
            "RO",
            "SK",
            "SI",
            "ES",
            "SE",
            "GB",
            "CY",
            "CZ"
        )
        IPSeekerUtils.ipLocation(mActivity, { ipData ->
            val jsonObject = JSONObject(ipData)
            // Both keys must be present in the lookup JSON; getString throws JSONException
            // otherwise.
            val countryCode = jsonObject.getString("countryCode")
            val region = jsonObject.getString("region")
            var isContain = false
            // Exact, case-sensitive match against the list: countryCode "FR" gives true, "fr" or
            // "US" gives false.
            for (item in euCountries) {
                if (item == countryCode) {
                    isContain = true
                }
            }
            LogUtils.d(
                "$tag isEU ===> countryCode:{countryCode:$countryCode,region:$region,isContain:$isContain}"
            )
            UnityPlayer.UnitySendMessage(
                UM_OBJECT,
                "IsEU",
                isContain.toString()
            )
        }, { errorCode, errorMsg ->
            LogUtils.d("$tag isEU ===> error:{code:$errorCode,errorMsg:$errorMsg")
            // A failed lookup is reported to Unity as not in the EU.
            UnityPlayer.UnitySendMessage(UM_OBJECT, "IsEU", "false")
        })
    }

    val isLog: Boolean
        get() = LogUtils.isDebug

    fun jumpStore(url: String) {
        // The store page opened is always this app's own package.
        val mPackage = mActivity.packageName
        val storePackage = "com.android.vending"
        var storePackageInfo: PackageInfo? = null
        try {
            // Probes whether the Play Store app is installed; if it is missing the call throws,
            // storePackageInfo stays null and the web URL is used instead.
            storePackageInfo = mActivity.packageManager.getPackageInfo(storePackage, 0)
        } catch (e: Exception) {
            LogUtils.d("$tag jumpStore ===> error:$e")
        }
        LogUtils.d("$tag jumpStore ===> packageInfo:$storePackageInfo")
        val uri: Uri
        val intent: Intent
        if (storePackageInfo != null) {
            uri = Uri.parse("market://details?id=$mPackage")
            intent = Intent(Intent.ACTION_VIEW, uri)
            // ⭐️内部是 "com.android.vending"
            intent.setPackage(storePackage)
        } else {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=$mPackage")
            intent = Intent(Intent.ACTION_VIEW, uri)
        }
        // Opens the store activity in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mActivity.startActivity(intent)
    }

    fun hideSplash() {
        // Delegates to the shared SplashActivity instance.
        SplashActivity.instance.hideSplash()
    }

    /**
     * Runs the in-app review in two asynchronous steps: requestReviewFlow obtains a ReviewInfo,
     * then launchReviewFlow shows the dialog with it. Nothing is reported back to Unity either
     * way.
     */
    fun review() {
        try {
            val manager = ReviewManagerFactory.create(mActivity)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task: Task<ReviewInfo> ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    val flow = manager.launchReviewFlow(mActivity, reviewInfo)
                    // Completion is ignored, so the caller cannot tell whether a dialog appeared.
                    flow.addOnCompleteListener { task1: Task<Void?> ->
                    }
                } else {
                    // There was some problem, log or handle the error code.
                    @ReviewErrorCode val reviewError = (task.exception as ReviewException?)!!.errorCode
                    val errorMsg = task.exception.toString()
                    LogUtils.d(
                        "$tag" +
                                "review === requestReviewFlow ===> reviewError:{errorCode:$reviewError,errorMsg:$errorMsg}"
                    )
                }
            }
        } catch (e: Exception) {
            // Catches only errors thrown while creating the manager or starting the request, not
            // those raised later inside the listeners.
            LogUtils.d("$tag" + "review === requestReviewFlow ===> error:{e:$e}")
        }
    }

    fun getNoticeContent() {
        // Passed to NoticeController unchanged as the notice channel.
        val channel = 10001
        val callbackMethod = "NoticeSucceedCallBack"
        val errorMethod = "NoticeFailCallBack"
        val resultCallback: (String) -> Unit = {
            LogUtils.d("$tag getNoticeContent ===> it:$it")
            UnityPlayer.UnitySendMessage(UM_OBJECT, callbackMethod, it)
        }
        val errorCallback: (String) -> Unit = {
            LogUtils.d("$tag getNoticeContent ===> error:$it")
            UnityPlayer.UnitySendMessage(UM_OBJECT, errorMethod, it)
        }
        // Success content goes to NoticeSucceedCallBack and failure text to NoticeFailCallBack,
        // both on UM_OBJECT.
        NoticeController.instance
            .getNoticeContent(mActivity, channel, resultCallback, errorCallback)
    }

    fun restartApp() {
        val intent = Intent(mActivity, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK drops the current activity stack so MainActivity starts as the
        // only root.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        mActivity.startActivity(intent)
        // Ends the current process right after the launch request is handed to the system.
        exitProcess(0)
    }

    companion object {
        // Unity object that receives the callbacks
        private const val UM_OBJECT = "UACommunication"

        // 单例
        var instance: CommonManager? = null
    }
}
