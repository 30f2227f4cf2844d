/*
 * Holds the constant tables that the login managers pass to AccountRequestManager and to failure
 * callbacks. Method and ChannelCode give each sign-in route a fixed integer, and Channel gives it
 * the name string sent back with results and logout notices. Error pairs a numeric code with a
 * message that always equals the constant's name. Most values come from per-constant overrides of
 * an abstract member; only Error takes its code through the constructor.
 */
package syvitor.account

/**
 * The class itself has no members; callers reach the nested enums as LoginState.Channel.GOOGLE and
 * similar.
 */
class LoginState {

    /**
     * The getMethod value is the method argument of requestLogin. It does not match the ordinal:
     * FACEBOOK has ordinal 1 but returns 4, so callers must use getMethod.
     */
    enum class Method {
        GOOGLE {
            override fun getMethod(): Int {
                return 3
            }
        },
        FACEBOOK {
            override fun getMethod(): Int {
                return 4
            }
        },
        TAP {
            override fun getMethod(): Int {
                return 5
            }
        },
        NONE {
            override fun getMethod(): Int {
                return 1
            }
        };

        abstract fun getMethod(): Int
    }

    /**
     * Sent to requestLogin alongside Method; every route has its own code.
     */
    enum class ChannelCode {
        GOOGLE {
            override val code: Int
                get() = 10001
        },
        FACEBOOK {
            override val code: Int
                get() = 10003
        },
        TAP {
            override val code: Int
                get() = 10004
        },
        NONE {
            override val code: Int
                get() = 10005
        };

        abstract val code: Int
    }

    /**
     * These strings are the third argument of every failed callback and the field inside LoginOut,
     * for example "Facebook" for FACEBOOK.
     */
    enum class Channel {
        GOOGLE {
            override val channel: String
                get() = "Google"
        },
        FACEBOOK {
            override val channel: String
                get() = "Facebook"
        },
        TAP {
            override val channel: String
                get() = "TapTap"
        },
        NONE {
            override val channel: String
                get() = "None"
        };

        abstract val channel: String
    }

    /**
     * For example, Error.CANCELED gives code 16 and message "CANCELED". The codes are not
     * contiguous, so the ordinal never equals the code.
     */
    enum class Error(val code: Int) {
        SUCCESS(0) {
            override val message: String
                get() = "SUCCESS"
        },
        SIGN_IN_REQUIRED(4) {
            override val message: String
                get() = "SIGN_IN_REQUIRED"
        },
        INVALID_ACCOUNT(5) {
            override val message: String
                get() = "INVALID_ACCOUNT"
        },
        RESOLUTION_REQUIRED(6) {
            override val message: String
                get() = "RESOLUTION_REQUIRED"
        },
        NETWORK_ERROR(7) {
            override val message: String
                get() = "NETWORK_ERROR"
        },
        INTERNAL_ERROR(8) {
            override val message: String
                get() = "INTERNAL_ERROR"
        },
        DEVELOPER_ERROR(10) {
            override val message: String
                get() = "DEVELOPER_ERROR"
        },
        ERROR(13) {
            override val message: String
                get() = "ERROR"
        },
        INTERRUPTED(14) {
            override val message: String
                get() = "INTERRUPTED"
        },
        TIMEOUT(15) {
            override val message: String
                get() = "TIMEOUT"
        },
        /**
         * FBAccountManager sends this constant when the user cancels the Facebook login.
         */
        CANCELED(16) {
            override val message: String
                get() = "CANCELED"
        },
        API_NOT_CONNECTED(17) {
            override val message: String
                get() = "API_NOT_CONNECTED"
        },
        REMOTE_EXCEPTION(19) {
            override val message: String
                get() = "REMOTE_EXCEPTION"
        },
        CONNECTION_SUSPENDED_DURING_CALL(20) {
            override val message: String
                get() = "CONNECTION_SUSPENDED_DURING_CALL"
        },
        RECONNECTION_TIMED_OUT_DURING_UPDATE(21) {
            override val message: String
                get() = "RECONNECTION_TIMED_OUT_DURING_UPDATE"
        },
        RECONNECTION_TIMED_OUT(22) {
            override val message: String
                get() = "RECONNECTION_TIMED_OUT"
        },
        /**
         * GoogleCredentialManager passes the literal -1 for a token parse failure, which has the
         * same value as SUCCESS_CACHE, so a code alone does not tell the two apart.
         */
        SUCCESS_CACHE(-1) {
            override val message: String
                get() = "SUCCESS_CACHE"
        },
        INITIALIZE_FAILED(-2) {
            override val message: String
                get() = "INITIALIZE_FAILED"
        },
        DISABLE_PLAY_GAMES_SERVICES(-3) {
            override val message: String
                get() = "DISABLE_PLAY_GAMES_SERVICES"
        },
        /**
         * The only code above 22, and outside the small positive range the other codes use.
         */
        REQUEST_SERVER_FAILED(400) {
            override val message: String
                get() = "REQUEST_SERVER_FAILED"
        };

        /**
         * Each constant overrides this with its own name as a string.
         */
        abstract val message: String
    }
}
