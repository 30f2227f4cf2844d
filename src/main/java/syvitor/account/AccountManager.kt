/*
 * Thin facade that owns one AccountController built from the given activity and forwards every
 * account call to it unchanged. The companion instance is a mutable nullable field, so callers
 * must assign it and null-check it themselves. Call order follows the controller: initAccount
 * first, then login, logout or activity results.
 */
package syvitor.account

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

class AccountManager {

    private var myAccountController: AccountController? = null

    constructor(activity: AppCompatActivity) {
        if (myAccountController == null) {
            myAccountController = AccountController(activity)
        }
    }

    companion object {
        var instance: AccountManager? = null
    }

    fun initAccount() {
        myAccountController!!.initAccount()
    }

    fun login(channel: String, uid: String) {
        myAccountController!!.login(channel, uid)
    }

    fun loginOut(channel: String) {
        myAccountController!!.loginOut(channel)
    }

    fun bindAccount(channel: String, uid: String, token: String, secret: String) {
        myAccountController!!.bindAccount(channel, uid, token, secret)
    }

    fun unBindAccount(channel: String, uid: String, token: String, secret: String) {
        myAccountController!!.unBindAccount(channel, uid, token, secret)
    }

    fun getArchive(channel: String, playerId: String, token: String) {
        myAccountController!!.getArchive(channel, playerId, token)
    }

    /**
     * Arguments are forwarded by position. Most of them are Ints, so a swapped pair would still
     * compile while mismatching fields.
     */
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
        myAccountController!!.saveArchive(
            channel, playerId, token, archive, totalCup, fourSpyLevel,
            haloryX, melyFriend, needFastPrice, exIncomePercent,
            exPrincessAttack, isSupperPlayer,
        )
    }

    /**
     * Supplies an empty channel, because the controller sends activity results to the Facebook
     * manager regardless of channel.
     */
    fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        myAccountController!!.onResult(requestCode, resultCode, data, "")
    }
}
