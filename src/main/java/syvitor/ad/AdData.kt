/*
 * Serializable record of one shown ad, sent as the data of the ad_show and ad_end events.
 */
package syvitor.ad

import kotlinx.serialization.Serializable

@Serializable
data class AdData(
    val adPosition: String,
    val adType: String,
    val networkName: String,
    val revenue: Double,
    val currency: String,
    val value: Double,
)
