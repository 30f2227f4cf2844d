/*
 * Holds the relative API paths for login, bind, unbind, archive and notice, and lets initConfig
 * turn them into full addresses by prefixing a base URL.
 */
package syvitor.utils

class ConstantUtils {
    companion object {
        public var LOGIN: String = "/api/v1/player/login"
            private set
        public var BIND: String = "/api/v1/player/bind"
            private set
        public var UN_BIND: String = "/api/v1/player/unbind"
            private set
        public var ARCHIVE: String = "/api/v1/player/archive"
            private set
        public var NOTICE: String = "/api/v1/notice"
            private set

        /**
         * Each call prepends url to the current value, so call it once before any path is read.
         * For example, initConfig("base") turns LOGIN into "base/api/v1/player/login".
         */
        public fun initConfig(url: String) {
            LOGIN = url + LOGIN
            BIND = url + BIND
            UN_BIND = url + UN_BIND
            ARCHIVE = url + ARCHIVE
            NOTICE = url + NOTICE
        }
    }
}
