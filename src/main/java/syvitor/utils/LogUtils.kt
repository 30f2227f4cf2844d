/*
 * Routes logging through one shared debug switch: every method stays silent unless isDebug is
 * true, and all output uses one fixed tag. The level methods call Log.i, d, e and v directly.
 */
package syvitor.utils

import android.util.Log

class LogUtils {
    companion object {
        /**
         * 是否打印日志
         */
        var isDebug: Boolean = false

        private const val TAG = "Android ===> SDK"

        fun i(msg: String) {
            if (isDebug) {
                Log.i(TAG, msg)
            }
        }

        fun d(msg: String) {
            if (isDebug) {
                Log.d(TAG, msg)
            }
        }

        fun e(msg: String) {
            if (isDebug) {
                Log.e(TAG, msg)
            }
        }

        fun v(msg: String) {
            if (isDebug) {
                Log.v(TAG, msg)
            }
        }

        // Long messages are logged in chunks of 3072 characters
        fun log(msg: String) {
            if (isDebug) {
                var sublog: String
                // Longer text is sent through d in slices. A 7000-character message logs 3072
                // characters, then 3072, then the remaining 856.
                if (msg.length > 3072) {
                    sublog = msg
                    while (sublog.length > 3072) {
                        d(sublog.substring(0, 3072))
                        sublog = sublog.substring(3072)
                    }
                    d(sublog)
                } else {
                    d(msg)
                }
            }
        }
    }

}
