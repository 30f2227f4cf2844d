/*
 * Stand-in for the YF billing SDK (not served), which stands in for Google Play billing too: the
 * members YFIAPController calls. It holds the product catalogue a run gives it, answers queries
 * for the SKUs it was built with, keeps the purchases it issued and the ones consumed in the app's
 * preferences, and hands back real billing-client Purchase objects. Every answer comes on the main
 * thread. As a billing stand-in it answers unpaid: a purchase ends without payment unless test
 * code sets payment.
 */
package com.yifants.sdk.purchase

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.json.JSONObject
import java.util.UUID

data class GoogleDetails(
    val productId: String,
    val priceAmountMicros: Long,
    val formattedPrice: String,
    val priceCurrencyCode: String,
)

class GoogleBillingUtil private constructor() {
    /** How the user pays when the purchase screen shows. */
    enum class Payment { NONE, PAID, PENDING }

    interface OnStartSetupFinishedListener {
        fun onSetupSuccess()
        fun onSetupFail(responseCode: Int)
        fun onSetupError()
    }

    interface OnQueryFinishedListener {
        fun onQuerySuccess(skuType: String?, list: MutableList<GoogleDetails>?)
        fun onQueryFail(responseCode: Int, skuType: String?, list: MutableList<GoogleDetails>?)
        fun onQueryError()
    }

    interface OnQueryUnConsumeOrderListener {
        fun onQueryUnConsumeOrder(purchaseList: List<Purchase>?)
    }

    interface OnPurchaseFinishedListener {
        fun onPurchaseCompleted(responseCode: Int, purchase: Purchase?)
        fun onPurchasePending(responseCode: Int, purchase: Purchase?)
        fun onPurchaseCanceled()
        fun onPurchaseFailed(responseCode: Int)
        fun onPurchaseError(msg: String?)
    }

    interface OnConsumeFinishedListener {
        fun onConsumeSuccess(purchaseToken: String)
        fun onConsumeFail(responseCode: Int, purchaseToken: String)
        fun onRepeatConsume(purchaseToken: String)
    }

    fun interface OnQueryHistoryPurchaseListener {
        fun onQueryHistory(skuType: String?, responseCode: Int, list: List<Purchase>?)
    }

    fun interface OnQueryPurchasesAsyncListener {
        fun onQueryPurchases(skuType: String?, list: List<Purchase>?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var store: SharedPreferences? = null
    private var packageName = ""
    private var verifier: VerifyPurchaseUtil? = null
    private var inAppSkus: Array<String> = arrayOf()
    private var subsSkus: Array<String> = arrayOf()
    private var autoConsume = true
    private var setupListener: OnStartSetupFinishedListener? = null
    private var queryListener: OnQueryFinishedListener? = null
    private var unConsumeListener: OnQueryUnConsumeOrderListener? = null
    private var purchaseListener: OnPurchaseFinishedListener? = null
    private var consumeListener: OnConsumeFinishedListener? = null
    private var purchasesListener: OnQueryPurchasesAsyncListener? = null

    fun setDebugAble(debug: Boolean) = this
    fun setAutoVerifyPurchase(verifier: VerifyPurchaseUtil?) = apply { this.verifier = verifier }
    fun setInAppSKUS(skus: Array<String>) = apply { inAppSkus = skus }
    fun setSubsSKUS(skus: Array<String>) = apply { subsSkus = skus }
    fun setAutoConsumeAsync(auto: Boolean) = apply { autoConsume = auto }
    fun setOnStartSetupFinishedListener(l: OnStartSetupFinishedListener) = apply { setupListener = l }
    fun setOnQueryFinishedListener(l: OnQueryFinishedListener) = apply { queryListener = l }
    fun setOnQueryUnConsumeOrderListener(l: OnQueryUnConsumeOrderListener) = apply { unConsumeListener = l }
    fun setOnPurchaseFinishedListener(l: OnPurchaseFinishedListener) = apply { purchaseListener = l }
    fun setOnConsumeFinishedListener(l: OnConsumeFinishedListener) = apply { consumeListener = l }
    fun setOnQueryHistoryQurchaseListener(l: OnQueryHistoryPurchaseListener) = this
    fun setOnQueryPurchasesAsyncListener(l: OnQueryPurchasesAsyncListener) = apply { purchasesListener = l }

    /** Connects to billing; paid in-app orders never consumed are then handed to the listener. */
    fun build(activity: Activity): GoogleBillingUtil {
        open(activity)
        handler.post {
            if (billingUnavailable) {
                setupListener?.onSetupFail(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
            } else {
                setupListener?.onSetupSuccess()
                val unConsumed = owned(BillingClient.SkuType.INAPP)
                if (unConsumed.isNotEmpty()) unConsumeListener?.onQueryUnConsumeOrder(unConsumed)
            }
        }
        return this
    }

    private fun open(context: Context) {
        store = context.applicationContext.getSharedPreferences("yf_billing_stand_in", Context.MODE_PRIVATE)
        packageName = context.packageName
    }

    fun queryInventoryInApp() = queryInventory(BillingClient.SkuType.INAPP, inAppSkus)

    fun queryInventorySubs() = queryInventory(BillingClient.SkuType.SUBS, subsSkus)

    // A type with no SKUs is not queried, as Play refuses an empty product list.
    private fun queryInventory(skuType: String, skus: Array<String>) {
        if (skus.isEmpty()) return
        handler.post {
            if (billingUnavailable) {
                queryListener?.onQueryFail(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, skuType, null)
            } else {
                queryListener?.onQuerySuccess(skuType, catalogue.filter { it.productId in skus }.toMutableList())
            }
        }
    }

    fun purchaseInApp(activity: Activity, productId: String) = purchase(activity, productId, BillingClient.SkuType.INAPP)

    fun purchaseSubs(activity: Activity, productId: String) = purchase(activity, productId, BillingClient.SkuType.SUBS)

    private fun purchase(activity: Activity, productId: String, skuType: String) {
        open(activity)
        handler.post {
            // An app that ended while the purchase screen showed hears nothing of it.
            val listener = if (activity.isDestroyed) null else purchaseListener
            if (billingUnavailable) {
                listener?.onPurchaseFailed(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
            } else if (catalogue.none { it.productId == productId }) {
                listener?.onPurchaseFailed(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            } else if (owned(skuType).any { productId in it.products }) {
                listener?.onPurchaseFailed(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            } else when (payment) {
                Payment.NONE -> listener?.onPurchaseCanceled()
                Payment.PENDING -> listener?.onPurchasePending(BillingClient.BillingResponseCode.OK, newPurchase(productId, skuType, 4))
                Payment.PAID -> {
                    val purchase = newPurchase(productId, skuType, 0)
                    store!!.edit().putString("issued." + purchase.purchaseToken, skuType + "|" + purchase.originalJson).apply()
                    if (listener == null) return@post
                    listener.onPurchaseCompleted(BillingClient.BillingResponseCode.OK, purchase)
                    verifier?.verify(purchase)
                    if (autoConsume && skuType == BillingClient.SkuType.INAPP) consumeAsync(purchase.purchaseToken)
                }
            }
        }
    }

    // purchaseState in Play's order JSON: 0 purchased, 4 pending.
    private fun newPurchase(productId: String, skuType: String, state: Int): Purchase {
        val json = JSONObject()
            .put("orderId", "GPA." + UUID.randomUUID())
            .put("packageName", packageName)
            .put("productId", productId)
            .put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", state)
            .put("purchaseToken", UUID.randomUUID().toString())
            .put("quantity", 1)
            .put("autoRenewing", skuType == BillingClient.SkuType.SUBS)
            .put("acknowledged", false)
        return Purchase(json.toString(), "")
    }

    /** True when this billing issued a completed purchase with that token. */
    internal fun issued(purchaseToken: String) = store?.contains("issued.$purchaseToken") == true

    // Issued purchases of a type that are not consumed.
    private fun owned(skuType: String): List<Purchase> {
        val prefs = store ?: return emptyList()
        return prefs.all.filterKeys { it.startsWith("issued.") }.values.map { it as String }
            .filter { it.substringBefore('|') == skuType }
            .map { Purchase(it.substringAfter('|'), "") }
            .filter { !prefs.contains("consumed." + it.purchaseToken) }
    }

    fun consumeAsync(purchaseToken: String) {
        handler.post {
            val prefs = store
            if (prefs != null && prefs.contains("consumed.$purchaseToken")) {
                consumeListener?.onRepeatConsume(purchaseToken)
            } else if (owned(BillingClient.SkuType.INAPP).any { it.purchaseToken == purchaseToken }) {
                prefs!!.edit().putBoolean("consumed.$purchaseToken", true).apply()
                consumeListener?.onConsumeSuccess(purchaseToken)
            } else {
                consumeListener?.onConsumeFail(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, purchaseToken)
            }
        }
    }

    fun queryPurchasesInApp() = queryPurchases(BillingClient.SkuType.INAPP)

    fun queryPurchasesSubs() = queryPurchases(BillingClient.SkuType.SUBS)

    private fun queryPurchases(skuType: String) {
        handler.post { purchasesListener?.onQueryPurchases(skuType, if (billingUnavailable) null else owned(skuType)) }
    }

    companion object {
        private val instance = GoogleBillingUtil()

        /** The store's products: only these can be queried and bought. */
        val catalogue: MutableList<GoogleDetails> = java.util.concurrent.CopyOnWriteArrayList()

        /** When true, the device has no Play billing: setup, queries and purchases fail. */
        @Volatile
        var billingUnavailable = false

        /** How the next purchases are paid; unpaid unless test code changes it. */
        @Volatile
        var payment = Payment.NONE

        @JvmStatic
        fun getInstance() = instance
    }
}
