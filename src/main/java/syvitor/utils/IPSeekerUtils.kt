/*
 * Asks a public IP geolocation service for the caller's location through HttpRequestUtils.getHttp.
 * It hands the response data to success, or a status code and data to failed.
 */
package syvitor.utils

import androidx.appcompat.app.AppCompatActivity

class IPSeekerUtils {

    companion object {
        /** The lookup service's address; runs point it at a lookup on this machine. */
        var lookupUrl = "http://ip-api.com/json"

        /**
         * @description 获取 IP 属地
         */
        fun ipLocation(activity: AppCompatActivity, success: (data: String) -> Unit, failed: (statusCode: Int, data: String) -> Unit) {
           HttpRequestUtils.getHttp(activity, lookupUrl, "", "", success, failed)
        }
    }

}
