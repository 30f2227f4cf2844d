/*
 * Stand-in for the YF SDK's purchase verifier (not served): it checks a purchase against the
 * purchases that GoogleBillingUtil issued and answers on the main thread.
 */
package com.yifants.sdk.purchase

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

data class GooglePurchase(
    val orderId: String,
    val purchaseType: String,
    val purchaseState: Int,
)

class VerifyPurchaseUtil private constructor() {
    interface OnVerifyPurchaseListener {
        fun onVerifyFinish(order: GooglePurchase?)
        fun onVerifyError(responseCode: Int, order: GooglePurchase?)
    }

    private var listener: OnVerifyPurchaseListener? = null

    fun setMaxVerifyTime(seconds: Int) = this

    fun setOnVerifyPurchaseListener(listener: OnVerifyPurchaseListener) = apply { this.listener = listener }

    fun build(activity: Activity) = this

    internal fun verify(purchase: Purchase) {
        val order = GooglePurchase(purchase.orderId ?: "",
            if (purchase.isAutoRenewing) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP, purchase.purchaseState)
        Handler(Looper.getMainLooper()).post {
            if (GoogleBillingUtil.getInstance().issued(purchase.purchaseToken)) {
                listener?.onVerifyFinish(order)
            } else {
                listener?.onVerifyError(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, order)
            }
        }
    }

    companion object {
        private val instance = VerifyPurchaseUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
