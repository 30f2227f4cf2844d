package syvitor.iap.data

import kotlinx.serialization.Serializable

/**
 * 支付失败信息
 */
@Serializable
data class IAPFailData(
    val code:Int,
    val msg:String,
    val productId:String,
    val channel:String,
)
