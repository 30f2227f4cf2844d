/*
 * Stand-in for the AppLovin MAX SDK's start-up members (the real SDK reaches only AppLovin's own
 * servers). Initialising answers on the main thread. Runs set noFill to make every ad load fail.
 */
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class AppLovinSdkConfiguration internal constructor()

class AppLovinSdkInitializationConfiguration private constructor() {
    class Builder internal constructor() {
        fun setMediationProvider(provider: String) = this

        fun build() = AppLovinSdkInitializationConfiguration()
    }

    companion object {
        @JvmStatic
        fun builder(sdkKey: String, context: Context) = Builder()
    }
}

class AppLovinSdk private constructor() {
    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    fun initialize(configuration: AppLovinSdkInitializationConfiguration, listener: SdkInitializationListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onSdkInitialized(AppLovinSdkConfiguration())
        }
    }

    companion object {
        private val sdk = AppLovinSdk()

        /** When true, no ad is served: every load reports no fill. */
        @Volatile
        var noFill = false

        @JvmStatic
        fun getInstance(context: Context) = sdk
    }
}
