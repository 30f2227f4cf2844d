/*
 * Routes account actions by channel string to a Google credential manager, a Facebook manager, or
 * AccountRequestManager directly. Each action builds a success lambda and a failure lambda and
 * hands them to the chosen backend. On success the result string is forwarded to
 * AccountUACommunication unchanged. On failure the code, message and channel are first serialized
 * into a LoginFail JSON string. The companion flag mLoginFlag is shared by all instances and marks
 * a login or archive request in flight. initAccount must run before login, loginOut or onResult.
 */
package syvitor.account

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import syvitor.account.data.AccountLoginData
import syvitor.account.data.RequestArchiveData
import syvitor.utils.LogUtils

import kotlinx.serialization.json.Json

class AccountController {
    private val activity: AppCompatActivity
    private var myFBAccountManager: FBAccountManager? = null
    private var myGoogleCredentialManager: GoogleCredentialManager? = null
    private val tag: String = "=== AccountController ==="

    companion object {
        /**
         * Set true when a login or archive request starts and cleared by that request's success or
         * failure lambda, so it reads true while one is pending.
         */
        var mLoginFlag: Boolean = false;
    }

    constructor(activity: AppCompatActivity) {
        this.activity = activity
    }

    /**
     * Must precede login, loginOut and onResult, because those dereference both managers with !!
     * and would throw while they are still null.
     */
    fun initAccount() {
        myGoogleCredentialManager = GoogleCredentialManager.Builder(activity)
            .setLogEnable(true)
            .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .build();
        myFBAccountManager = FBAccountManager.Builder(activity)
            .setLogEnable(true)
            .build();

        myGoogleCredentialManager!!.initGamesSignIn()
        myFBAccountManager!!.initAccount()
    }

    fun login(channel: String, uid: String) {
        LogUtils.d("$tag login ===> channel:$channel")
        mLoginFlag = true
        // Success passes the server string straight through. Failure wraps its three values in
        // LoginFail JSON, so the receiver always gets a single string.
        val loginSuccess = { it: String ->
            LogUtils.d("$tag loginSuccess ===> it:$it")
            mLoginFlag = false
            AccountUACommunication.loginSuccessCallBack(it)
        }
        val loginFail = { code: Int, msg: String, mChannel: String ->
            LogUtils.d("$tag loginFail ===> code:$code,msg:$msg,mChannel:$mChannel")
            mLoginFlag = false
            val dataJson = Json.encodeToString(
                AccountLoginData.LoginFail.serializer(),
                AccountLoginData.LoginFail(code, msg, mChannel)
            )
            AccountUACommunication.loginFailCallBack(dataJson)
        }
        // Google and Facebook go through their SDK managers. NONE goes straight to the server
        // request with the NONE channel, code and method and blank or zero values for the other
        // fields. A channel matching none of the three starts no request.
        if (channel == LoginState.Channel.GOOGLE.channel) {
            // 执行Google登陆逻辑
            myGoogleCredentialManager!!.login(uid, loginSuccess, loginFail)
        } else if (channel == LoginState.Channel.FACEBOOK.channel) {
            myFBAccountManager!!.login(uid, loginSuccess, loginFail)
        } else if (channel == LoginState.Channel.NONE.channel) {
            AccountRequestManager.instance.requestLogin(
                activity,
                LoginState.Channel.NONE.channel,
                LoginState.ChannelCode.NONE.code,
                LoginState.Method.NONE.getMethod(),
                "",
                uid,
                0,
                "",
                loginSuccess,
                loginFail
            )
        }
    }

    /**
     * Only Google and Facebook have a sign-out step; any other channel does nothing.
     */
    fun loginOut(channel: String) {
        if (channel == LoginState.Channel.GOOGLE.channel) {
            // 执行Google登出逻辑
            myGoogleCredentialManager!!.loginOut()
        } else if (channel == LoginState.Channel.FACEBOOK.channel) {
            myFBAccountManager!!.loginOut()
        }
    }

    fun bindAccount(channel: String, uid: String, token: String, secret: String) {
        LogUtils.d(
            "$tag bindAccount ===> channel:$channel,uid:$uid"
        )
        // Maps the channel to a method; any unrecognized channel falls back to the Google method
        // rather than failing.
        val method = if (channel == LoginState.Channel.GOOGLE.channel) {
            LoginState.Method.GOOGLE.getMethod()
        } else if (channel == LoginState.Channel.FACEBOOK.channel) {
            LoginState.Method.FACEBOOK.getMethod()
        } else if (channel == LoginState.Channel.NONE.channel) {
            LoginState.Method.NONE.getMethod()
        } else {
            LoginState.Method.GOOGLE.getMethod()
        }
        val bindSuccess = { it: String ->
            LogUtils.d("$tag bindAccount ===> it:$it")
            AccountUACommunication.bindSuccessCallBack(it)
        }
        // Receives the code, message and channel of a failed bind and reports them through
        // loginFailCallBack as LoginFail JSON.
        val bindFail = { code: Int, mMsg: String, mChannel: String ->
            val loginFail = AccountLoginData.LoginFail(code, mMsg, mChannel)
            val dataJson = Json.encodeToString(
                AccountLoginData.LoginFail.serializer(),
                loginFail
            )
            LogUtils.d("$tag bindAccount ===> dataJson:$dataJson")
            AccountUACommunication.loginFailCallBack(dataJson)
        }
        AccountRequestManager.instance.loginBind(
            activity, channel, method, secret, uid, token, bindSuccess, bindFail
        )
    }

    fun unBindAccount(channel: String, uid: String, token: String, secret: String) {
        LogUtils.d(
            "$tag unBindAccount ===> channel:$channel,uid:$uid"
        )
        // Uses the same channel-to-method mapping as bindAccount, including the Google fallback.
        val method = if (channel == LoginState.Channel.GOOGLE.channel) {
            LoginState.Method.GOOGLE.getMethod()
        } else if (channel == LoginState.Channel.FACEBOOK.channel) {
            LoginState.Method.FACEBOOK.getMethod()
        } else if (channel == LoginState.Channel.NONE.channel) {
            LoginState.Method.NONE.getMethod()
        } else {
            LoginState.Method.GOOGLE.getMethod()
        }
        val unBindSuccess = { it: String ->
            LogUtils.d("$tag unBindAccount ===> it:$it")
            AccountUACommunication.unBindSuccessCallBack(it)
        }
        // Unbind failures also go out through loginFailCallBack. The receiver therefore cannot
        // tell bind, unbind and login failures apart by callback alone.
        val unBindFail = { code: Int, mMsg: String, mChannel: String ->
            val loginFail = AccountLoginData.LoginFail(code, mMsg, mChannel)
            val dataJson = Json.encodeToString(
                AccountLoginData.LoginFail.serializer(),
                loginFail
            )
            LogUtils.d("$tag unBindAccount ===> dataJson:$dataJson")
            AccountUACommunication.loginFailCallBack(dataJson)
        }
        AccountRequestManager.instance.unBind(
            activity, channel, method, token, uid, unBindSuccess, unBindFail
        )
    }

    fun getArchive(channel: String, playerId: String, token: String) {
        LogUtils.d(
            "$tag getArchive ===> channel:$channel,playerId:$playerId"
        )
        // Loading an archive counts as a pending request for mLoginFlag, just like login, and both
        // lambdas below clear it.
        mLoginFlag = true
        // Loaded archives here and saved archives in saveArchive both report through
        // archiveSuccessCallBack.
        val archiveSuccess = { it: String ->
            LogUtils.d("$tag getArchive ===> it:$it")
            mLoginFlag = false
            AccountUACommunication.archiveSuccessCallBack(it)
        }
        val archiveFail = { code: Int, mMsg: String, mChannel: String ->
            mLoginFlag = false
            val loginFail = AccountLoginData.LoginFail(code, mMsg, mChannel)
            val dataJson = Json.encodeToString(
                AccountLoginData.LoginFail.serializer(),
                loginFail
            )
            LogUtils.d("$tag getArchive ===> dataJson:$dataJson")
            AccountUACommunication.loginFailCallBack(dataJson)
        }
        AccountRequestManager.instance.getArchive(
            activity, channel, playerId, token, archiveSuccess, archiveFail
        )
    }

    fun saveArchive(
        channel: String,
        playerId: String,
        token: String,
        archive: String,
        totalCup: Int,
        fourSpyLevel: Int,
        haloryX: Int,
        melyFriend: Int,
        needFastPrice: Int,
        exIncomePercent: Int,
        exPrincessAttack: Int,
        isSupperPlayer: Boolean,
    ) {
        LogUtils.d(
            "$tag saveArchive ===> channel:$channel,playerId:$playerId,archive:$archive"
        )
        mLoginFlag = true
        val archiveSuccess = { it: String ->
            LogUtils.d("$tag saveArchive ===> it:$it")
            mLoginFlag = false
            AccountUACommunication.archiveSuccessCallBack(it)
        }
        val archiveFail = { code: Int, mMsg: String, mChannel: String ->
            mLoginFlag = false
            val loginFail = AccountLoginData.LoginFail(code, mMsg, mChannel)
            val dataJson = Json.encodeToString(
                AccountLoginData.LoginFail.serializer(),
                loginFail
            )
            LogUtils.d("$tag saveArchive ===> dataJson:$dataJson")
            AccountUACommunication.loginFailCallBack(dataJson)
        }
        // The stats and the super-player flag travel as an AccountOverview next to the raw archive
        // string. They are passed in constructor order, and seven of them are Ints, so reordering
        // them would compile and swap fields.
        AccountRequestManager.instance.saveArchive(
            activity, channel, playerId, token, archive,
            RequestArchiveData.SaveArchive.AccountOverview(
                totalCup,
                fourSpyLevel,
                haloryX,
                melyFriend,
                needFastPrice,
                exIncomePercent,
                exPrincessAttack,
                isSupperPlayer,
            ),
            archiveSuccess, archiveFail
        )
    }

    /**
     * Results without an Intent are dropped. All others go only to the Facebook manager, and
     * channel is never consulted.
     */
    fun onResult(requestCode: Int, resultCode: Int, data: Intent?, channel: String) {
        if (data == null) return
        myFBAccountManager!!.onResult(requestCode, resultCode, data)
    }
}
