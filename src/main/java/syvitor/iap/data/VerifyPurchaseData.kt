/*
 * Serializable record of one verified purchase: product, order, type, pay status, price and
 * currency.
 */
package syvitor.iap.data

import kotlinx.serialization.Serializable

@Serializable
data class VerifyPurchaseData(
    val productId: String,
    val orderId: String,
    val orderType: String,
    val payStatus: String,
    val price: Double,
    val currency: String
)
