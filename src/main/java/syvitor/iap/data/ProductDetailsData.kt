/*
 * Holds serializable pricing details for a list of products.
 */
package syvitor.iap.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductDetailsData(
    val detailsInfo: List<DetailsInfo>
) {
    /**
     * One entry per product, with a numeric price alongside the currency-formatted price and
     * currency code.
     */
    @Serializable
    data class DetailsInfo(
        val productId: String,
        val price: Double,
        val currencyPrice: String,
        val currencyCode: String
    )
}
