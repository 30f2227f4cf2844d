package syvitor.iap.data

import kotlinx.serialization.Serializable

/**
 * 消耗后数据
 */
@Serializable
data class ConsumeData(
    val productId: String,
    val purchaseToken: String,
    val playerId: String,
)
