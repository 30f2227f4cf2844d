/*
 * Holds one shared IAPManager slot and passes the game's purchase calls down to an IAPController
 * that it builds from the given Activity. Building an instance does not register it: the caller
 * must hand it to setInstance, and getInstance returns null until then or after setInstance(null).
 * Each public method forwards only the arguments IAPController accepts.
 */
package syvitor.iap

import android.app.Activity

class IAPManager constructor(mActivity: Activity) {
    private var myIapController: IAPController? = null

    companion object {
        /**
         * This is a plain static field with no locking, so whatever reaches setInstance last
         * replaces the earlier manager.
         */
        private var Instance: IAPManager? = null

        fun getInstance(): IAPManager? {
            return Instance
        }

        fun setInstance(manager: IAPManager?) {
            IAPManager.Instance = manager
        }
    }

    init {
        if (myIapController == null) {
            myIapController = IAPController(mActivity)
        }
    }

    fun initIAP() {
        myIapController!!.initIAP()
    }

    fun queryProductDetails() {
        myIapController!!.queryProductDetails()
    }

    fun purchase(
        productId: String,
        description: String,
        price: Int,
        amount: Int,
        token: String,
        playerId: String,
        productType: String,
        productName: String,
    ) {
        // IAPController takes only the product id and the product type.
        myIapController!!.purchase(productId, productType)
    }

    fun queryInApp(
        token: String,
        channelId: Int,
    ) {
        myIapController!!.queryInApp()
    }

    fun querySubs(
        token: String,
        channelId: Int,
    ) {
        myIapController!!.querySubs()
    }

    fun consumeProduct(
        playerId: String,
        token: String,
        orderId: String,
        productId: String,
        channelId: Int,
        purchaseToken: String,
    ) {
        // The order changes here: IAPController takes productId, purchaseToken and playerId, in
        // that order.
        myIapController!!.consumeProduct(productId, purchaseToken, playerId)
    }

}
