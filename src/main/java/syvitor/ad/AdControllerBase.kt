/*
 * Holds the lifecycle logic that concrete controllers call from their ad listeners. Each event is
 * reported to AdUACommunication as an AdCallBackState ordinal. Closes and display failures trigger
 * a reload, and load failures schedule a retry with exponential backoff on the main thread.
 * Subclasses do the actual loading, showing and readiness checks by overriding the open no-op
 * methods.
 */
package syvitor.ad

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

open class AdControllerBase {

    companion object {
        /**
         * These strings are the keys that isReady implementations compare against.
         */
        const val INTERSTITIAL_AD: String = "InterstitialAd"
        const val REWARDED_VIDEO_AD: String = "RewardVideoAd"
    }

    /* rewarded Video */
    private var rewardedRetryAttempt = 0.0
    /**
     * Created on the first failed load and dropped on success; the attempt count above is a Double
     * so it can go straight into min and pow.
     */
    private var myRewardedHandle: Handler? = null

    open fun loadRewardVideoAd() {}

    fun onUserReward() {
        AdUACommunication.rewardVideoAdCallBackState(AdCallBackState.Rewarded.ordinal)
    }

    fun onRewardVideoAdClose() {
        // Reloading before reporting Close means a new rewarded ad is already requested by the
        // time the caller hears the ad closed.
        loadRewardVideoAd();
        AdUACommunication.rewardVideoAdCallBackState(AdCallBackState.Close.ordinal)
    }

    fun onRewardVideoAdClick() { }

    fun onRewardVideoAdDisplay() {
        AdUACommunication.rewardVideoAdCallBackState(AdCallBackState.Display.ordinal)
    }

    fun onRewardVideoAdDisplayFailed() {
        loadRewardVideoAd()
        AdUACommunication.rewardVideoAdCallBackState(AdCallBackState.DisplayFailed.ordinal)
    }

    fun onRewardVideoAdCompleted() {
        AdUACommunication.rewardVideoAdCallBackState(AdCallBackState.Completed.ordinal)
    }

    fun onRewardVideoAdStart() { }

    fun onRewardVideoAdLoadSucceed() {
        // Resets the backoff and cancels any retry still waiting, so after a success the next
        // failure waits 2 seconds again.
        rewardedRetryAttempt = 0.0
        myRewardedHandle?.removeCallbacksAndMessages(null)
        myRewardedHandle = null
    }

    fun onRewardVideoAdLoadFailed() {
        // The count rises before the delay is computed and the exponent is capped at 6. Attempt 1
        // waits 2^1 = 2 s, attempt 3 waits 8 s, and attempt 6 and every later one waits 2^6 = 64 s
        // (64000 ms). Each failure posts its own retry.
        rewardedRetryAttempt++
        val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, rewardedRetryAttempt)).toLong())

        if ( myRewardedHandle == null )
            myRewardedHandle = Handler(Looper.getMainLooper())

        myRewardedHandle!!.postDelayed( {
            loadRewardVideoAd()
        }, retryDelay)
    }

    /* Interstitial Video */
    private var interstitialRetryAttempt = 0.0
    private var myInterstitialHandle: Handler? = null

    open fun loadInterstitialAd() {}

    fun onInterstitialAdClose() {
        loadInterstitialAd()
        AdUACommunication.interstitialAdCallBackState(AdCallBackState.Close.ordinal)
    }

    fun onInterstitialAdClick() { }

    fun onInterstitialAdDisplay() {
        AdUACommunication.interstitialAdCallBackState(AdCallBackState.Display.ordinal)
    }

    fun onInterstitialAdDisplayFailed() {
        loadInterstitialAd()
        AdUACommunication.interstitialAdCallBackState(AdCallBackState.DisplayFailed.ordinal)
    }

    fun onInterstitialAdLoadSucceed() {
        interstitialRetryAttempt = 0.0
        myInterstitialHandle?.removeCallbacksAndMessages(null)
        myInterstitialHandle = null
    }

    fun onInterstitialAdLoadFailed() {
        // Same backoff as the rewarded path, with its own counter and handler so the two ad types
        // retry independently.
        interstitialRetryAttempt++
        val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, interstitialRetryAttempt)).toLong())

        if ( myInterstitialHandle == null )
            myInterstitialHandle = Handler(Looper.getMainLooper())

        myInterstitialHandle!!.postDelayed( {
            loadInterstitialAd()
        }, retryDelay)
    }

    /**
     * The default bodies do nothing and isReady reports false, so the base alone never loads or
     * shows an ad.
     */
    open fun initAd() {

    }

    open fun isReady(adType: String) : Boolean {
        return false
    }

    open fun showInterstitialAd(adPosition:String = "") {}

    open fun showRewardVideoAd(adPosition:String = "") {

    }
}
