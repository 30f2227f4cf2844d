/*
 * Purchase response codes, valued as the billing library's BillingResponseCode, with UNKNOWN for
 * the code the controller sends where billing gave none.
 */
package syvitor.iap

enum class EPurchaseResponse(val value: Int) {
    UNKNOWN(-3),
    FEATURE_NOT_SUPPORTED(-2),
    SERVICE_DISCONNECTED(-1),
    OK(0),
    USER_CANCELED(1),
    SERVICE_UNAVAILABLE(2),
    BILLING_UNAVAILABLE(3),
    ITEM_UNAVAILABLE(4),
    DEVELOPER_ERROR(5),
    ERROR(6),
    ITEM_ALREADY_OWNED(7),
    ITEM_NOT_OWNED(8),
    NETWORK_ERROR(12),
}
