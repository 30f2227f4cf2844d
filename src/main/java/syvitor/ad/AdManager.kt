/*
 * Thin facade that owns one AdController built from the given activity and forwards every ad call
 * the game makes to it unchanged. The companion instance is assigned by MainActivity.
 */
package syvitor.ad

import android.app.Activity

class AdManager(activity: Activity) {
    private var myAdController: AdController? = null

    companion object {
        var instance: AdManager? = null
    }

    init {
        if (myAdController == null) {
            myAdController = AdController(activity)
        }
    }

    fun initAd() {
        myAdController!!.initAd()
    }

    fun isReady(adType: String): Boolean {
        return myAdController!!.isReady(adType)
    }

    fun showInterstitialAd(adPosition: String) {
        myAdController!!.showInterstitialAd(adPosition)
    }

    fun showRewardVideoAd(adPosition: String) {
        myAdController!!.showRewardVideoAd(adPosition)
    }
}
