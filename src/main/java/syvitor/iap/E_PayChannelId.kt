/*
 * Maps each payment channel to the fixed integer id it reports.
 */
package syvitor.iap

enum class E_PayChannelId {
    Google {
        override fun getId(): Int {
            return 20014
        }
    };

    abstract fun getId(): Int
}
