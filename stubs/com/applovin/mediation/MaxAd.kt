/*
 * Stand-in for the AppLovin MAX SDK's ad, error, reward and listener types.
 */
package com.applovin.mediation

interface MaxAd {
    val adUnitId: String
    val networkName: String
    val revenue: Double
    val placement: String?
}

class MaxError(val code: Int, val message: String) {
    override fun toString() = "MaxError(code=$code, message=$message)"
}

/**
 * MaxReward has no members in this stub, unlike AppLovin's, which gives the reward's label and
 * amount.
 */
interface MaxReward

interface MaxAdListener {
    fun onAdLoaded(maxAd: MaxAd)
    fun onAdDisplayed(maxAd: MaxAd)
    fun onAdHidden(maxAd: MaxAd)
    fun onAdClicked(maxAd: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward)
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}
