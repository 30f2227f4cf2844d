/*
 * Wraps the Facebook login SDK so that a sign-in produces a server login through
 * AccountRequestManager. initAccount must run first because it creates the callback manager. login
 * registers a result callback on the shared LoginManager and then starts the SDK login. The
 * hosting activity forwards its activity results through onResult so the SDK can deliver the
 * outcome to that callback. A successful login sends the access token and Facebook user id on to
 * the server request, while a cancel or an error goes to the caller's failed callback. The log
 * flag sits in the companion object and is set through Builder.
 */
package syvitor.account

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import syvitor.account.data.AccountLoginData
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FBAccountManager(private val activity: AppCompatActivity) {

    companion object {
        /**
         * Because this flag lives in the companion object, setLogEnable on any Builder switches
         * logging for every instance.
         */
        private var mIsLog = false
    }

    private var mUid = ""
    /**
     * Stays null until initAccount runs. Until then isLogin returns false, and onResult throws a
     * NullPointerException because of its !! dereference.
     */
    private var myCallbackManager: CallbackManager? = null

    fun initAccount() {
        myCallbackManager = CallbackManager.Factory.create()
    }

    fun login(
        uid: String,
        success: (String) -> Unit,
        failed: (Int, String, String) -> Unit
    ) {
        // The callback is registered before the login starts, so the result that later arrives
        // through onResult has a handler to reach.
        LoginManager.getInstance()
            .registerCallback(myCallbackManager, object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    log("onCancel ===>")
                    // A cancel is reported with CANCELED (code 16, message "CANCELED") and the
                    // channel "Facebook". loginOut then clears the SDK session and sends the
                    // logout notice.
                    failed(
                        LoginState.Error.CANCELED.code,
                        LoginState.Error.CANCELED.message,
                        LoginState.Channel.FACEBOOK.channel
                    )
                    loginOut()
                }

                override fun onError(error: FacebookException) {
                    log("onError ===> error:" + error.message + "")
                    // Errors use the fixed code 101. A null exception message becomes the string
                    // "null" through toString.
                    failed(
                        101,
                        error.message.toString(),
                        LoginState.Channel.FACEBOOK.channel
                    )
                }

                override fun onSuccess(result: LoginResult) {
                    log("onSuccess ===>")
                    val openId = result.accessToken.userId
                    val token = result.accessToken.token
                    // The SDK's user id fills the openId argument, and 0 and "" fill the two plain
                    // arguments. The caller's callbacks pass straight through, so
                    // AccountRequestManager reports the final outcome.
                    AccountRequestManager.instance.requestLogin(
                        activity,
                        LoginState.Channel.FACEBOOK.channel,
                        LoginState.ChannelCode.FACEBOOK.code,
                        LoginState.Method.FACEBOOK.getMethod(),
                        token,
                        openId,
                        0,
                        "",
                        success,
                        failed
                    )
                }
            })
        // Asks for the email and public_profile read permissions. The result comes back through
        // the activity result that onResult forwards.
        LoginManager.getInstance()
            .logInWithReadPermissions(activity, mutableListOf("email", "public_profile"))
    }

    /**
     * Returns true only when initAccount has run and the SDK holds a current token that has not
     * expired; a stored but expired token gives false.
     */
    fun isLogin(): Boolean {
        if (myCallbackManager == null)
            return false
        val accessToken = AccessToken.getCurrentAccessToken()
        return accessToken != null && !accessToken.isExpired
    }

    fun loginOut() {
        LoginManager.getInstance().logOut()
        // The notice is the JSON form of LoginOut carrying the channel "Facebook".
        AccountUACommunication.loginOutCallBack(
            Json.encodeToString<AccountLoginData.LoginOut>(
                AccountLoginData.LoginOut(LoginState.Channel.FACEBOOK.channel)
            )
        )
    }


    /**
     * Must be called from the activity's result handling, and only after initAccount.
     */
    fun onResult(requestCode: Int, resultCode: Int, data: Intent) {
        myCallbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    private fun log(msg: String) {
        if (mIsLog) {
            Log.d("Android ===> SDK", "=== FBAccountManager === $msg")
        }
    }

    class Builder {
        private val activity: AppCompatActivity

        constructor(activity: AppCompatActivity) {
            this.activity = activity
        }

        fun setLogEnable(isEnable: Boolean): Builder {
            // Writes the companion flag, so the setting also applies to instances that were built
            // earlier.
            mIsLog = isEnable
            return this
        }

        fun build(): FBAccountManager {
            return FBAccountManager(activity)
        }
    }
}
