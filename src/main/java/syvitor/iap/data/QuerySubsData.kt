/*
 * Holds a subscription query result as a list of per-subscription records; kotlinx.serialization
 * reads and writes each record's identifiers, payment state and flags.
 */
package syvitor.iap.data

import kotlinx.serialization.Serializable

@Serializable
internal data class QuerySubsData(
    val subsInfo: List<SubsInfo>,
) {
    /**
     * One subscription record; the boolean flags are separate fields with no shared state between
     * them.
     */
    @Serializable
    data class SubsInfo(
        val productId: String,
        val orderId: String,
        val isValidSubs: Boolean,
        val subsPaymentState: Int,
        val purchaseToken: String,
        val isFreeSubscribe: Boolean,
        val isOrdinarySubs: Boolean,
        val isPlusSubscribe: Boolean,
    )
}
