/*
 * Signs a user in with a Google ID token obtained through the AndroidX Credential Manager and
 * passes that token to AccountRequestManager for a server login. initGamesSignIn must run before
 * login, because it builds the Google ID option from the server client id that Builder stored.
 * login builds a credential request from that option and launches a coroutine on the activity's
 * lifecycle scope. That coroutine awaits getCredential and gives the response to handleSignIn,
 * which sorts the credential by type. Failures reach the failed callback with negative codes: -4
 * for any exception from getCredential, -1 when the ID token cannot be parsed, and -5 for a
 * credential type that is not handled. The server client id and the log flag are companion fields,
 * so a Builder sets them for all instances.
 */
package syvitor.account

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.lifecycle.lifecycleScope
import syvitor.account.data.AccountLoginData
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class GoogleCredentialManager(private val activity: AppCompatActivity) {
    companion object {
        private var mIsLog = false
        /**
         * The option copies this value when initGamesSignIn builds it, so setServerClientId must
         * be called before initGamesSignIn.
         */
        private var mServerClientId = ""
    }

    /**
     * A new request is built on every login call.
     */
    private var myCredentialRequest: GetCredentialRequest? = null
    /**
     * Holds the uid from the latest login call; handleSignIn sends it as the openId of the server
     * request.
     */
    private var mUid = ""
    /**
     * Stays null until initGamesSignIn runs; login dereferences it with !!.
     */
    private var myGoogleIdOption: GetGoogleIdOption? = null

    fun initGamesSignIn() {
        // Filtering is off, so every Google account on the device is offered, not only accounts
        // that authorized the app before. Auto-select lets the system finish the sign-in without a
        // picker when exactly one account qualifies.
        myGoogleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(mServerClientId)
            .setAutoSelectEnabled(true)
            .build()
    }

    fun login(uid: String,
              success: (String) -> Unit,
              failed: (Int, String, String) -> Unit) {
        // The uid is stored because handleSignIn runs later, inside the coroutine, and reads mUid.
        mUid = uid
        myCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(myGoogleIdOption!!)
            .build()
        val credentialManager = CredentialManager.create(activity)
        // getCredential suspends, so it runs in lifecycleScope. The work is cancelled if the
        // activity is destroyed, and the callbacks run on the main thread.
        activity.lifecycleScope.launch {
            try {
                val result = credentialManager.getCredential(activity, myCredentialRequest!!)
                handleSignIn(result, success, failed)
            } catch (e: Exception) {
                log("login ===> error:$e")
                failed(-4, e.message.toString(), LoginState.Channel.GOOGLE.channel)
            }
        }
    }

    fun loginOut() {
        // Sends only the logout notice with the channel "Google"; no credential state is cleared
        // here.
        AccountUACommunication.loginOutCallBack(
            Json.encodeToString<AccountLoginData.LoginOut>(
                AccountLoginData.LoginOut(
                    LoginState.Channel.GOOGLE.channel
                )
            )
        )
    }

    private fun handleSignIn(result: GetCredentialResponse,
                             success: (String) -> Unit,
                             failed: (Int, String, String) -> Unit) {
        log("handleSignIn ===>")
        // Handle the successfully returned credential.
        val credential = result.credential
        // Only a CustomCredential of the Google ID token type leads to a server login. Passkey and
        // password credentials are logged and go no further.
        when (credential) {
            is PublicKeyCredential -> {
                log("handleSignIn ===> responseJson:${credential.authenticationResponseJson}")
            }

            is PasswordCredential -> {
                log("handleSignIn ===> username:${credential.id}")
            }

            is CustomCredential -> {
                // The type is checked first because createFrom can only parse Google ID token
                // data.
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        // Use googleIdTokenCredential and extract the ID to validate and
                        // authenticate on your server.
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)
                        // These profile fields are read only for the log line below.
                        val type = googleIdTokenCredential.type
                        val displayName = googleIdTokenCredential.displayName
                        val familyName = googleIdTokenCredential.familyName
                        val givenName = googleIdTokenCredential.givenName
                        val phoneNumber = googleIdTokenCredential.phoneNumber
                        val token = googleIdTokenCredential.idToken
                        log("handleSignIn ===> uid:${mUid},type:$type,displayName:$displayName,familyName:$familyName,givenName:$givenName,phoneNumber:$phoneNumber")
                        // The ID token is sent as the token and the stored uid as the openId,
                        // unlike the Facebook path, which sends the SDK's own user id.
                        AccountRequestManager.instance.requestLogin(
                            activity,
                            LoginState.Channel.GOOGLE.channel,
                            LoginState.ChannelCode.GOOGLE.code,
                            LoginState.Method.GOOGLE.getMethod(),
                            token,
                            mUid,
                            0,
                            "",
                            success,
                            failed
                        )
                    } catch (e: GoogleIdTokenParsingException) {
                        log("handleSignIn ===> CustomCredential  error:${e.message}")
                        // A token that cannot be parsed is reported as code -1.
                        failed(-1, e.message.toString(), LoginState.Channel.GOOGLE.channel)
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    failed(-5, "Unrecognized credential type", LoginState.Channel.GOOGLE.channel)
                }
            }
            else -> {
                // Catch any unrecognized credential type here.
                failed(-5, "Unrecognized credential type", LoginState.Channel.GOOGLE.channel)
            }
        }
    }


    private fun log(msg: String) {
        if (mIsLog) {
            Log.d("Android ===> SDK", "=== GoogleCredentialManager === $msg")
        }
    }

    class Builder(private val activity: AppCompatActivity) {

        fun setServerClientId(serverClientId: String): Builder {
            // Writes the companion field that initGamesSignIn reads later.
            mServerClientId = serverClientId
            return this
        }

        fun setLogEnable(isEnable: Boolean): Builder {
            mIsLog = isEnable
            return this
        }

        fun build(): GoogleCredentialManager {
            return GoogleCredentialManager(activity)
        }
    }
}
