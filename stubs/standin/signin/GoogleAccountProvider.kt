/*
 * Stand-in for the Google account on the device, for the real androidx.credentials library on a
 * device without the framework credential service: the app's manifest names it under
 * androidx.credentials.CREDENTIAL_PROVIDER_KEY. It answers getCredential with a Google ID token
 * credential for the account a run gives it, or with NoCredentialException when it has none.
 */
package standin.signin

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import java.util.concurrent.Executor

// androidx.credentials creates it through its one constructor, which takes the app's context.
class GoogleAccountProvider(context: Context) : CredentialProvider {
    companion object {
        /** The e-mail of the Google account signed in on the device; null when there is none. */
        @Volatile
        var account: String? = null
    }

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val email = account
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        executor.execute {
            if (email == null || option == null) {
                callback.onError(NoCredentialException("No Google account on this device"))
            } else {
                val credential = GoogleIdTokenCredential.Builder()
                    .setId(email)
                    .setIdToken(idToken(email, option.serverClientId))
                    .build()
                callback.onResult(GetCredentialResponse(credential))
            }
        }
    }

    // An unsigned JWT naming the account and the server client it is for.
    private fun idToken(email: String, audience: String): String {
        fun part(json: JSONObject) =
            Base64.encodeToString(json.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val now = System.currentTimeMillis() / 1000
        return part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." +
            part(JSONObject().put("iss", "https://accounts.google.com").put("aud", audience).put("sub", email)
                .put("email", email).put("iat", now).put("exp", now + 3600)) + "."
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Creating credentials is not supported")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }
}

/** The service entry that carries the provider's name in the manifest; it is never bound. */
class GoogleAccountProviderHolder : Service() {
    override fun onBind(intent: Intent?) = null
}
