/*
 * Wraps the account server's HTTP calls for logging in, binding and unbinding a login method, and
 * loading and saving a player's archive. Each method builds a request, passes it to
 * HttpRequestUtils with success and failure lambdas, and in the success lambda checks three
 * things: the reply is non-empty, it has a "code" field, and that code is 200. A 200 reply is
 * reshaped into an AccountLoginData object, encoded with kotlinx Json and handed to success. Other
 * codes forward the server's "msg", and empty or code-less replies are reported as 400. The player
 * id captured by requestLogin is reused in the bind, unbind and save results, so a login must
 * succeed first for those results to carry a real id.
 */
package syvitor.account

import androidx.appcompat.app.AppCompatActivity
import syvitor.account.data.AccountLoginData
import syvitor.account.data.RequestArchiveData
import syvitor.account.data.RequestLoginData
import syvitor.utils.ConstantUtils
import syvitor.utils.HttpRequestUtils
import syvitor.utils.LogUtils
import kotlinx.serialization.json.Json
import org.json.JSONObject

class AccountRequestManager {
    private val tag = "=== AccountRequestManager ==="

    companion object {
        /**
         * One shared instance, created under a lock on first access, so every caller reads and
         * writes the same mPlayerId.
         */
        val instance: AccountRequestManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AccountRequestManager()
        }
    }

    /**
     * Holds the player id from the most recent successful login and is overwritten on each one.
     * Until a login succeeds it stays empty, and any bind, unbind or save result built before then
     * carries an empty id.
     */
    private var mPlayerId: String = ""
    //登陆请求
    fun requestLogin(activity: AppCompatActivity, channel: String, channelCode: Int, loginMethod: Int,
                     secret: String, uid: String, userType: Int, macKey: String,
                     success: (String) -> Unit, failed: (Int, String, String) -> Unit) {
        LogUtils.d("$tag requestLogin ===> channel:$channel,loginMethod:$loginMethod,uid:$uid")
        // The body carries channelCode, loginMethod, uid, secret and an extra object holding
        // macKey. The channel name is not sent; it is only echoed back through the callbacks.
        val params = RequestLoginData.LoginParam(channelCode, loginMethod, uid, secret,RequestLoginData.LoginExtraParam(macKey))

        val url = ConstantUtils.LOGIN
        // The token argument is empty because there is no session yet. The other calls pass the
        // token the caller received from this login.
        HttpRequestUtils.postHttp(activity, url, Json.encodeToString(RequestLoginData.LoginParam.serializer(), params), "", {
            LogUtils.d("$tag requestLogin ===> it:$it")
            if (it.isNotEmpty()) {
                val json = JSONObject(it)
                if (json.has("code")) {
                    // org.json keeps whole numbers such as 200 as Integer, which is the type this
                    // cast expects.
                    val code = json["code"] as Int
                    if (code == 200) {
                        // "data" is turned back into text and parsed again as its own JSONObject
                        // before its fields are read.
                        val data = JSONObject(json["data"].toString())
                        // The id is stored before the result is built, so later bind, unbind and
                        // save results can report it.
                        mPlayerId = data["playerId"].toString()
                        // This mixes reply fields with caller arguments. Token, bagBox, region,
                        // avatar and tag come from "data", while uid, secret, channel and userType
                        // are passed through unchanged. For example, a reply with bagBox 3 and
                        // region 1 yields a LoginSuccess carrying 3 and 1 next to the caller's
                        // uid.
                        val loginSuccess = AccountLoginData.LoginSuccess(mPlayerId, uid, secret,
                                data["token"].toString(), data["bagBox"] as Int, data["region"] as Int,
                                data["avatar"].toString(), data["tag"].toString(), channel, userType)
                        success.invoke(Json.encodeToString(AccountLoginData.LoginSuccess.serializer(), loginSuccess))
                    } else {
                        // The server's own code travels with its message, so code 401 with msg "x"
                        // becomes failed(401, "x", channel).
                        val msg = json["msg"].toString()
                        failed.invoke(code, msg, channel)
                    }
                } else {
                    failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
                }
            } else {
                // 400 is set locally to mean "empty reply"; it does not come from the server.
                failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
            }
        }, { code, msg ->
            LogUtils.d("$tag requestLogin ===> code:$code,msg:$msg,channel:$channel")
            // Failures reported by HttpRequestUtils itself, such as transport errors, pass through
            // with their own code and message.
            failed.invoke(code, msg, channel)
        })
    }

    //绑定请求
    fun loginBind(activity: AppCompatActivity, channel: String, loginMethod: Int, secret: String, uid: String, token: String,
                  success: (String) -> Unit, failed: (Int, String, String) -> Unit) {
        LogUtils.d("$tag loginBind ===> channel:$channel,loginMethod:$loginMethod,uid:$uid")
        // The body holds loginMethod, secret and uid in that order, and the token passed to
        // postHttp identifies the session.
        val params = RequestLoginData.BindParam(loginMethod, secret, uid)
        val url = ConstantUtils.BIND
        HttpRequestUtils.postHttp(activity, url, Json.encodeToString(RequestLoginData.BindParam.serializer(), params), token, {
            LogUtils.d("$tag loginBind ===> it:$it")
            if (it.isNotEmpty()) {
                val json = JSONObject(it)
                if (json.has("code")) {
                    val code = json["code"] as Int
                    if (code == 200) {
                        // Only "code" is read from the reply. The result is built from the channel
                        // argument and the stored mPlayerId.
                        val bind = AccountLoginData.Bind(channel, mPlayerId)
                        success.invoke(Json.encodeToString(AccountLoginData.Bind.serializer(), bind))
                    } else {
                        val msg = json["msg"].toString()
                        failed.invoke(code, msg, channel)
                    }
                } else {
                    // A reply without "code" is treated the same as an empty one: code 400 with
                    // the REQUEST_SERVER_FAILED message.
                    failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
                }
            } else {
                failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
            }
        }, { code, msg ->
            LogUtils.d("$tag loginBind ===> code:$code,msg:$msg")
            failed.invoke(code, msg, channel)
        })
    }

    //解绑请求
    fun unBind(activity: AppCompatActivity, channel: String, loginMethod: Int, token: String, uid: String,
               success: (String) -> Unit, failed: (Int, String, String) -> Unit) {
        LogUtils.d("$tag unBind ===> loginMethod:$loginMethod,channel:$channel,uid:$uid")
        // The body sends loginMethod and the token. The uid is only logged.
        val params = RequestLoginData.UnBindParam(loginMethod, token)
        val url = ConstantUtils.UN_BIND
        HttpRequestUtils.postHttp(activity, url, Json.encodeToString(RequestLoginData.UnBindParam.serializer(), params), token, {
            LogUtils.d("$tag unBind ===> it:$it")
            if (it.isNotEmpty()) {
                val json = JSONObject(it)
                if (json.has("code")) {
                    val code = json["code"] as Int
                    if (code == 200) {
                        // As with binding, the reply body beyond "code" is ignored, and the result
                        // uses the stored mPlayerId.
                        val unBind = AccountLoginData.UnBind(channel, mPlayerId)
                        success.invoke(Json.encodeToString(AccountLoginData.UnBind.serializer(), unBind))
                    } else {
                        val msg = json["msg"].toString()
                        failed.invoke(code, msg, channel)
                    }
                } else {
                    failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
                }
            } else {
                failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
            }
        }, { code, msg ->
            LogUtils.d("$tag unBind ===> code:$code,msg:$msg")
            failed.invoke(code, msg, channel)
        })
    }

    //获取存档
    fun getArchive(activity: AppCompatActivity, channel: String, playerId: String, token: String,
                   success: (String) -> Unit, failed: (Int, String, String) -> Unit) {
        LogUtils.d("$tag getArchive ===> channel:$channel,playerId:$playerId")
        val url = ConstantUtils.ARCHIVE
        // The archive is fetched with GET, so the id travels as a query string such as
        // "playerId=p1" rather than as a JSON body.
        val paramsString = "playerId=$playerId"
        HttpRequestUtils.getHttp(activity, url, paramsString, token, {
            LogUtils.d("$tag getArchive ===> it:$it")
            if (it.isNotEmpty()) {
                val json = JSONObject(it)
                if (json.has("code")) {
                    val code = json["code"] as Int
                    if (code == 200) {
                        val dataObj = JSONObject(json["data"].toString())
                        val archive = dataObj["archive"].toString()
                        // This local value shadows the argument, so the result carries the id the
                        // server returned, not the one the caller sent.
                        val playerId = dataObj["playerId"].toString()
                        // Each overview field defaults to 0 or false when it is missing. For
                        // example, an overview of {"totalCup":5} gives totalCup 5, every T field 0
                        // and the flag false.
                        var supperPlayer = false
                        var totalCup = 0
                        var t1 = 0
                        var t5 = 0
                        var t6 = 0
                        var t2 = 0
                        var t3 = 0
                        var t7 = 0
                        // The overview may be absent or an explicit JSON null. Both cases keep all
                        // the defaults above.
                        if (dataObj.has("accountOverview") && !dataObj.isNull("accountOverview")) {
                            val accountOverview = JSONObject(dataObj["accountOverview"].toString())
                            if (accountOverview.has("totalCup")) {
                                totalCup = accountOverview["totalCup"] as Int
                            }
                            if (accountOverview.has("T1")) {
                                t1 = accountOverview["T1"] as Int
                            }
                            if (accountOverview.has("T5")) {
                                t5 = accountOverview["T5"] as Int
                            }
                            if (accountOverview.has("T6")) {
                                t6 = accountOverview["T6"] as Int
                            }
                            if (accountOverview.has("T2")) {
                                t2 = accountOverview["T2"] as Int
                            }
                            if (accountOverview.has("T3")) {
                                t3 = accountOverview["T3"] as Int
                            }
                            if (accountOverview.has("T7")) {
                                t7 = accountOverview["T7"] as Int
                            }
                            if (accountOverview.has("isSupperPlayer")) {
                                supperPlayer = accountOverview["isSupperPlayer"] as Boolean
                            }
                        }
                        // Arguments go in the order they were read: totalCup, T1, T5, T6, T2, T3,
                        // T7, then the flag. Reordering them would put values in the wrong fields.
                        val overview = RequestArchiveData.SaveArchive.AccountOverview(
                                totalCup, t1, t5, t6, t2, t3, t7, supperPlayer)
                        // The result bundles the archive text exactly as the server returned it,
                        // the reply's playerId, the caller's channel and the overview.
                        val arch = AccountLoginData.Archive(archive, playerId, channel, overview)
                        success.invoke(Json.encodeToString(AccountLoginData.Archive.serializer(), arch))
                    } else {
                        val msg = json["msg"].toString()
                        failed.invoke(code, msg, channel)
                    }
                } else {
                    failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
                }
            } else {
                failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
            }
        }, { code, msg ->
            LogUtils.d("$tag getArchive ===> code:$code,msg:$msg")
            failed.invoke(code, msg, channel)
        })
    }

    //同步存档
    fun saveArchive(activity: AppCompatActivity, channel: String, playerId: String, token: String,
                    archive: String, accountOverview: RequestArchiveData.SaveArchive.AccountOverview,
                    success: (String) -> Unit, failed: (Int, String, String) -> Unit) {
        LogUtils.d("$tag saveArchive ===> channel:$channel,playerId:$playerId,archive:$archive")
        // The body sends the caller's playerId, the archive text and the overview object.
        val params = RequestArchiveData.SaveArchive(playerId, archive, accountOverview)
        val url = ConstantUtils.ARCHIVE
        HttpRequestUtils.postHttp(activity, url, Json.encodeToString(RequestArchiveData.SaveArchive.serializer(), params), token, {
            LogUtils.d("$tag saveArchive ===> it:$it")
            if (it.isNotEmpty()) {
                val json = JSONObject(it)
                if (json.has("code")) {
                    val code = json["code"] as Int
                    if (code == 200) {
                        // On 200 the result echoes the archive and overview that were sent, with
                        // mPlayerId instead of the playerId argument; nothing from the reply's
                        // data is read.
                        val arch = AccountLoginData.Archive(archive, mPlayerId, channel, accountOverview)
                        success.invoke(Json.encodeToString(AccountLoginData.Archive.serializer(), arch))
                    } else {
                        val msg = json["msg"].toString()
                        failed.invoke(code, msg, channel)
                    }
                } else {
                    // A reply lacking "code" is reported as 400, the same as an empty reply below.
                    failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
                }
            } else {
                failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
            }
        }, { code, msg ->
            LogUtils.d("$tag saveArchive ===> code:$code,msg:$msg")
            // Transport-level failures reach the caller with the channel added, as in the other
            // methods.
            failed.invoke(code, msg, channel)
        })
    }

}
