/*
 * Asks for the user's consent through Google's User Messaging Platform. requestUMP updates the
 * consent information and shows the consent form where one is required; revocation shows the
 * privacy options form, where the user can withdraw or change consent.
 */
package syvitor.ad

import android.app.Activity
import syvitor.utils.LogUtils
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class UMPManager {
    companion object {
        private const val tag = "=== UMPManager ==="

        fun requestUMP(activity: Activity) {
            val params = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()
            val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
            consentInformation.requestConsentInfoUpdate(activity, params, {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    LogUtils.d("$tag requestUMP ===> formError:${formError?.message},consentStatus:${consentInformation.consentStatus}")
                }
            }, { requestError ->
                LogUtils.d("$tag requestUMP ===> requestError:${requestError.errorCode},${requestError.message}")
            })
        }

        fun revocation(activity: Activity) {
            UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
                LogUtils.d("$tag revocation ===> formError:${formError?.message}")
            }
        }
    }
}
