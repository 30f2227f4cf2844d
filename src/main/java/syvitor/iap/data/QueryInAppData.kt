/*
 * Serializable wrapper around a list of in-app purchase records.
 */
package syvitor.iap.data

import kotlinx.serialization.Serializable

@Serializable
data class QueryInAppData(val inAppInfo: List<InAppInfo>) {
    @Serializable
    data class InAppInfo(
        val productId: String,
        val orderId: String,
        val channelId: Int,
        val amount: Int,
        val status: Int,
        val purchaseToken: String
    )
}
