/*
 * Connects the app's ad layer to AppLovin MAX: initAd starts the SDK, and only in its completion
 * callback does it create and load one interstitial ad and one rewarded ad. The MAX listener
 * events are passed to the AdControllerBase hooks. Those hooks report state, reload after a close
 * or a display failure, and schedule load retries. Display and hide events also send an analytics
 * event built from AdData. The show methods store the caller's position string, which those later
 * events read. Paid-revenue events from both ad types arrive in onAdRevenuePaid and go to Adjust.
 */
package syvitor.ad

import android.app.Activity
import syvitor.analytics.AnalyticsManager
import syvitor.utils.LogUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import kotlinx.serialization.json.Json

class AdController(activity: Activity) : AdControllerBase(), MaxAdRevenueListener {

    /**
     * Used both to build the MAX ads and as the activity passed to showAd; it is set once in init
     * and never replaced.
     */
    private lateinit var mActivity: Activity
    private var tag: String = "=== AdController ==="

    init {
        mActivity = activity;
    }

    /// Rewarded Ad それぞれの広告ユニットIDを指定します
    private var rewardedUnitId = "YOUR_REWARDED_AD_UNIT_ID"
    /// Interstitial Ad の広告ユニットID
    private var interstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    /**
     * Null until the SDK initialization callback runs createInterstitialAd; isReady and the show
     * methods tolerate null, the load methods do not.
     */
    private var myInterstitialAd: MaxInterstitialAd? = null
    private var myRewardAd: MaxRewardedAd? = null

    /**
     * Set by showInterstitialAd just before showAd so that onAdDisplayed and onAdHidden tag their
     * AdData with it; it is the empty string until the first show and then keeps the last value
     * until the next show.
     */
    private var mInterAdPosition:String = ""
    private var mRewardAdPosition:String = ""

    override fun initAd() {
        super.initAd()

        val initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", mActivity)
            .setMediationProvider("max")
            .build()

        // Ad creation waits for this completion callback, so until it fires both ad fields are
        // null and isReady returns false for either type.
        AppLovinSdk.getInstance(mActivity).initialize(initConfig) { _ ->
            createInterstitialAd()
            createRewardVideoAd()
        }
    }

    // create Interstitial Ad and add listener
    private fun createInterstitialAd() {
        // The null check means creation and listener registration happen once; later calls only
        // fall through to the load below.
        if (myInterstitialAd == null) {
            myInterstitialAd = MaxInterstitialAd(interstitialUnitId, mActivity)
            myInterstitialAd!!.setRevenueListener(this)
            myInterstitialAd!!.setListener(object : MaxAdListener {
                override fun onAdLoaded(maxAd: MaxAd) {
                    onInterstitialAdLoadSucceed()
                }

                override fun onAdDisplayed(maxAd: MaxAd) {
                    onInterstitialAdDisplay()
                    // AdData receives the position saved by showInterstitialAd, the label
                    // int_video, the network name and the revenue reported by MAX with USD.
                    val data = AdData(mInterAdPosition, "int_video",maxAd.networkName ,maxAd.revenue ,"USD" ,maxAd.revenue)
                    LogUtils.d("${tag} createRewardVideoAd === onAdDisplayed ===> ${Json.encodeToString(AdData.serializer(), data)}")
                    AnalyticsManager.instance!!.onEvent("ad_show", Json.encodeToString(AdData.serializer(), data),"YFData")
                }

                // Calling onInterstitialAdClose first requests the next interstitial before the
                // ad_end event is sent.
                override fun onAdHidden(maxAd: MaxAd) {
                    onInterstitialAdClose()
                    val data = AdData(mInterAdPosition,"int_video",maxAd.networkName ,maxAd.revenue ,"USD" ,maxAd.revenue)
                    LogUtils.d("${tag} createRewardVideoAd === onAdDisplayed ===> ${Json.encodeToString(AdData.serializer(), data)}")
                    AnalyticsManager.instance!!.onEvent("ad_end", Json.encodeToString(AdData.serializer(), data),"YFData")
                }

                override fun onAdClicked(maxAd: MaxAd) {
                    onInterstitialAdClick()
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    // Retry timing lives in the base class; this callback only counts the failure
                    // there and logs the error.
                    onInterstitialAdLoadFailed()
                    LogUtils.d("${tag} createInterstitialAd === onAdLoadFailed ===> error:${error}")
                }

                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    onInterstitialAdDisplayFailed()
                    LogUtils.d("${tag} createInterstitialAd === onAdDisplayFailed ===> error:${error}")
                }
            })
        }

        loadInterstitialAd()
    }

    /**
     * Requires myInterstitialAd to exist; the base class calls this for retries and after close or
     * display failure, which only occur once the ad has been created.
     */
    override fun loadInterstitialAd() {
        super.loadInterstitialAd();
        myInterstitialAd!!.loadAd()
    }

    // create Reward Video Ad and add listener
    private fun createRewardVideoAd() {
        if (myRewardAd == null) {
            // The rewarded ad comes from MAX's getInstance rather than a constructor; the listener
            // is still attached only on first creation.
            myRewardAd = MaxRewardedAd.getInstance(rewardedUnitId, mActivity)
            myRewardAd!!.setRevenueListener(this)
            myRewardAd!!.setListener(object : MaxRewardedAdListener {
                override fun onAdLoaded(maxAd: MaxAd) {
                    onRewardVideoAdLoadSucceed()
                    LogUtils.d("${tag} createRewardVideoAd === onAdLoaded ===>")
                }

                override fun onAdDisplayed(maxAd: MaxAd) {
                    onRewardVideoAdDisplay()
                    val data = AdData(mRewardAdPosition,"reward_video",maxAd.networkName ,maxAd.revenue ,"USD" ,maxAd.revenue)
                    LogUtils.d("${tag} createRewardVideoAd === onAdDisplayed ===> ${Json.encodeToString(AdData.serializer(), data)}")
                    AnalyticsManager.instance!!.onEvent("ad_show", Json.encodeToString(AdData.serializer(), data),"YFData")
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    onRewardVideoAdClose()
                    val data = AdData(mRewardAdPosition,"reward_video",maxAd.networkName ,maxAd.revenue ,"USD" ,maxAd.revenue)
                    AnalyticsManager.instance!!.onEvent("ad_end", Json.encodeToString(AdData.serializer(), data),"YFData")
                }

                override fun onAdClicked(maxAd: MaxAd) {
                    onRewardVideoAdClick()
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    onRewardVideoAdLoadFailed()
                    LogUtils.d("${tag} createRewardVideoAd === onAdLoadFailed ===> error:${error}")
                }

                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    onRewardVideoAdDisplayFailed()
                    LogUtils.d("${tag} createRewardVideoAd === onAdDisplayFailed ===> error:${error}")
                }

                override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
                    // The Rewarded state is sent only from here, independently of the Close state
                    // sent from onAdHidden.
                    onUserReward()
                }
            })
        }
        loadRewardVideoAd()
    }

    /**
     * Same precondition as loadInterstitialAd: myRewardAd must already have been created.
     */
    override fun loadRewardVideoAd() {
        super.loadRewardVideoAd()
        LogUtils.d("${tag} loadRewardVideoAd ===>")
        myRewardAd!!.loadAd()
    }

    /**
     * Compares against the base-class constants; any other string, or an ad not yet created, gives
     * false.
     */
    override fun isReady(adType: String): Boolean {
        if (adType == AdControllerBase.INTERSTITIAL_AD) {
            return myInterstitialAd?.isReady ?: false
        } else if (adType == AdControllerBase.REWARDED_VIDEO_AD) {
            return myRewardAd?.isReady ?: false
        }

        return false
    }

    /**
     * The position is stored before showAd because the display and hide callbacks read
     * mInterAdPosition; if the ad is still null, nothing is shown and no callback follows.
     */
    override fun showInterstitialAd(adPosition:String) {
        super.showInterstitialAd(adPosition)
        mInterAdPosition = adPosition
        LogUtils.d("${tag} showInterstitialAd ===> mInterAdPosition:${mInterAdPosition},adPosition:${adPosition}")
        myInterstitialAd?.showAd(mActivity)
    }

    override fun showRewardVideoAd(adPosition:String) {
        super.showRewardVideoAd(adPosition)
        // Stored before showing so the rewarded display and hide events carry this position.
        mRewardAdPosition = adPosition
        myRewardAd?.showAd(mActivity)
    }

    /**
     * Receives paid events for both ad types, since each registered this as its revenue listener;
     * the revenue goes to Adjust in USD with the network, ad unit ID and placement of the shown
     * ad.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        val adRevenue = AdjustAdRevenue("applovin_max_sdk")

        adRevenue.setRevenue(ad.revenue, "USD")
        adRevenue.setAdRevenueNetwork(ad.networkName)
        adRevenue.setAdRevenueUnit(ad.adUnitId)
        adRevenue.setAdRevenuePlacement(ad.placement)

        Adjust.trackAdRevenue(adRevenue)
    }
}
