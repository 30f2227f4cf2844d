/*
 * Stand-in for the AppLovin MAX SDK's interstitial and rewarded ads. A load serves a blank ad for
 * the unit asked, or no fill when AppLovinSdk.noFill is set. Showing a loaded ad reports displayed,
 * revenue paid, rewarded (rewarded ads only) and hidden, in that order; showing none reports a
 * display failure. Every answer comes on the main thread.
 */
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdk
import java.util.WeakHashMap

open class MaxFullscreenAd internal constructor(private val adUnitId: String, private val rewarded: Boolean) {
    private class BlankAd(override val adUnitId: String) : MaxAd {
        override val networkName = "AppLovin"
        override val revenue = 0.0
        override val placement: String? = null
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loadedAd: MaxAd? = null

    val isReady: Boolean
        get() = loadedAd != null

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun loadAd() {
        handler.post {
            if (AppLovinSdk.noFill) {
                listener?.onAdLoadFailed(adUnitId, MaxError(204, "No Fill"))
            } else {
                val ad = BlankAd(adUnitId)
                loadedAd = ad
                listener?.onAdLoaded(ad)
            }
        }
    }

    fun showAd(activity: Activity) {
        val ad = loadedAd
        loadedAd = null
        handler.post {
            if (ad == null) {
                listener?.onAdDisplayFailed(BlankAd(adUnitId), MaxError(-24, "Ad not ready"))
                return@post
            }
            listener?.onAdDisplayed(ad)
            revenueListener?.onAdRevenuePaid(ad)
            if (rewarded) {
                (listener as? MaxRewardedAdListener)?.onUserRewarded(ad, object : MaxReward {})
            }
            listener?.onAdHidden(ad)
        }
    }
}

class MaxInterstitialAd(adUnitId: String, activity: Activity) : MaxFullscreenAd(adUnitId, false)

class MaxRewardedAd private constructor(adUnitId: String) : MaxFullscreenAd(adUnitId, true) {
    companion object {
        // One rewarded ad a unit in each app process.
        private val instances = WeakHashMap<Context, HashMap<String, MaxRewardedAd>>()

        @JvmStatic
        fun getInstance(adUnitId: String, activity: Activity): MaxRewardedAd =
            instances.getOrPut(activity.applicationContext) { HashMap() }.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}
