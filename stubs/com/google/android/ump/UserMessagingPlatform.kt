/*
 * Stand-in for Google's User Messaging Platform SDK (not served): the members UMPManager calls.
 * It keeps the consent state in the app's preferences. A form it shows waits until a run answers
 * it with answerForm, as the user would; consentRequired says whether the user is where consent
 * is required.
 */
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = this

        fun build() = ConsentRequestParameters()
    }
}

class ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

class ConsentInformation internal constructor(context: Context) {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }

    private val prefs = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE)

    val consentStatus: Int
        get() = prefs.getInt("status", ConsentStatus.UNKNOWN)

    /** The user's last answer on a form: true gave consent, false refused; null before any. */
    val consentGiven: Boolean?
        get() = if (prefs.contains("given")) prefs.getBoolean("given", false) else null

    internal fun answer(given: Boolean) {
        prefs.edit().putInt("status", ConsentStatus.OBTAINED).putBoolean("given", given).apply()
    }

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        Handler(Looper.getMainLooper()).post {
            if (consentStatus != ConsentStatus.OBTAINED) {
                val status = if (UserMessagingPlatform.consentRequired) ConsentStatus.REQUIRED else ConsentStatus.NOT_REQUIRED
                prefs.edit().putInt("status", status).apply()
            }
            onSuccess.onConsentInfoUpdateSuccess()
        }
    }
}

object UserMessagingPlatform {
    /** Whether the user is in a region where consent is required. */
    @Volatile
    var consentRequired = true

    private var shownForm: Pair<ConsentInformation, ConsentForm.OnConsentFormDismissedListener>? = null

    /** True while a consent or privacy options form waits for the user's answer. */
    val isFormShown: Boolean
        get() = shownForm != null

    @JvmStatic
    fun getConsentInformation(context: Context) = ConsentInformation(context.applicationContext)

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        val information = getConsentInformation(activity)
        if (information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            shownForm = information to listener
        } else {
            listener.onConsentFormDismissed(null)
        }
    }

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        val information = getConsentInformation(activity)
        if (information.consentStatus == ConsentInformation.ConsentStatus.UNKNOWN) {
            listener.onConsentFormDismissed(FormError(1, "Consent information is not updated yet"))
        } else {
            shownForm = information to listener
        }
    }

    /** The user's answer on the form shown: true gives consent, false refuses or withdraws it. */
    fun answerForm(given: Boolean) {
        val (information, listener) = shownForm ?: throw IllegalStateException("no consent form is shown")
        shownForm = null
        information.answer(given)
        listener.onConsentFormDismissed(null)
    }
}
