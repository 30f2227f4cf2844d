/*
 * Forwards each in-app purchase call to a YFIAPController built from the same Activity, logging
 * the call and its arguments first. Every public method is a one-line pass-through, so any order
 * the purchase steps need is set by YFIAPController.
 */
package syvitor.iap

import android.app.Activity
import syvitor.utils.LogUtils

class IAPController constructor(private val mActivity: Activity) {
    private val tag: String = "=== IAPController === "
    /**
     * Nullable, but init assigns it before any method can run, so the !! calls below do not throw
     * on a constructed instance.
     */
    private var yfIAPController: YFIAPController? = null

    init {
        // The field initializer runs first and leaves this null, so this check always passes.
        if (yfIAPController == null) {
            yfIAPController = YFIAPController(mActivity)
        }
    }

    fun initIAP() {
        LogUtils.d("$tag initIAP ===>")
        yfIAPController!!.initIAP()
    }

    fun queryProductDetails() {
        LogUtils.d("$tag queryProductDetails ===>")
        yfIAPController!!.queryProductDetails()
    }

    fun purchase(productId: String, productType: String) {
        LogUtils.d("$tag purchase ===> {productId:$productId,productType:$productType}")
        yfIAPController!!.purchase(productId, productType)
    }

    fun queryInApp() {
        LogUtils.d("$tag queryInApp ===>")
        yfIAPController!!.queryInApp()
    }

    fun querySubs() {
        LogUtils.d("$tag querySubs ===>")
        yfIAPController!!.querySubs()
    }

    fun consumeProduct(productId: String, purchaseToken: String, playerId: String) {
        // The purchase token is a credential and is kept out of the log
        LogUtils.d("$tag consumeProduct ===> {productId:$productId,purchaseToken:***,playerId:$playerId}")
        yfIAPController!!.consumeProduct(productId, purchaseToken, playerId)
    }
}
