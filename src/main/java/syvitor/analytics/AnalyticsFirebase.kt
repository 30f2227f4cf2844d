/*
 * Logs named events to Firebase Analytics with an empty parameter Bundle; initFirebase must run
 * first to obtain the shared instance.
 */
package syvitor.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class AnalyticsFirebase {
    private var myFirebaseAnalytics: FirebaseAnalytics? = null
    fun initFirebase() {
        if (myFirebaseAnalytics == null) {
            myFirebaseAnalytics = Firebase.analytics
        }
    }

    fun onEvent(eventId: String) {
        // Throws NullPointerException if initFirebase was never called.
        myFirebaseAnalytics!!.logEvent(eventId, Bundle())
    }
}
