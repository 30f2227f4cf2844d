/*
 * Names each payment channel with the display string it reports.
 */
package syvitor.iap

enum class E_PayChannel {
    GOOGLE {
        override fun getChannel(): String {
            return "Google"
        }
    };

    abstract fun getChannel(): String
}
