/*
 * Serializable record of one purchase, holding product, order, token and channel strings.
 */
package syvitor.iap.data

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseData(
    val productId: String,
    val orderId: String,
    val purchaseToken: String,
    val channel: String
)
