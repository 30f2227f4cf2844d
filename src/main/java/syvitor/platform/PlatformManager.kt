/*
 * Builds a JSON object holding the device ID from DevicesInfo, using the activity passed at
 * construction, and returns it serialized as a string.
 */
package syvitor.platform

import android.app.Activity
import org.json.JSONObject

class PlatformManager(private val mActivity: Activity){
    companion object {
        var Instance: PlatformManager? = null
    }

    /**
     * The result has the form {"deviceId":"..."}, with deviceId as its only key.
     */
    fun getInfo(): String{
        val content = JSONObject()
        content.put("deviceId", DevicesInfo.getDeviceId(mActivity))
        return content.toString()
    }

}
