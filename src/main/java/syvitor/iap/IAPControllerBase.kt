/*
 * Gives IAP controllers no-op defaults for every purchase step. Only initIAP does work, by calling
 * the initSkuArr hook that a subclass overrides.
 */
package syvitor.iap

open class IAPControllerBase {
    val tag = "=== IAP ==="

    /**
     * Reading either array before a subclass assigns it throws
     * UninitializedPropertyAccessException, because the base initSkuArr assigns nothing.
     */
    lateinit var inAppArr: Array<String>
    lateinit var subsArr: Array<String>

    open fun initIAP() {
        initSkuArr()
    }

    open fun queryProductDetails() {
    }

    open fun purchase(productId: String, productType: String) {
    }

    open fun queryInApp() {
    }

    open fun querySubs() {
    }

    open fun consumeProduct(productId: String, purchaseToken: String, playerId: String) {
    }

    open fun initSkuArr() {
    }
}
