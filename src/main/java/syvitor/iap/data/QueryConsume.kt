/*
 * Immutable value holder for a product id, purchase token and player id.
 */
package syvitor.iap.data

data class QueryConsume(
    val productId: String,
    val purchaseToken: String,
    val playerId: String
)
