/*
 * Reads the device's Android ID string from system settings, using the calling activity's content
 * resolver.
 */
package syvitor.platform

import android.app.Activity
import android.provider.Settings

class DevicesInfo {
    companion object {
        fun getDeviceId(activity: Activity): String {
            return Settings.System.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }
}
