/*
 * Defines kotlinx-serializable records for account events: a successful or failed login, a logout,
 * binding and unbinding a player id on a channel, and an archive with its account overview. The
 * outer class holds no state and only groups these records.
 */
package syvitor.account.data

import kotlinx.serialization.Serializable

class AccountLoginData {

    @Serializable
    data class LoginSuccess(
        val playerId: String,
        val uid: String,
        val secret: String,
        val token: String,
        val bagBox: Int,
        val region: Int,
        val avatar: String,
        val tag: String,
        val channel: String,
        val userType: Int,
    )

    @Serializable
    data class LoginFail(
        val code: Int,
        val msg: String,
        val channel: String,
    )

    @Serializable
    data class LoginOut(
        val channel: String,
    )

    @Serializable
    data class Bind(
        val channel: String,
        val playerId: String
    )

    @Serializable
    data class UnBind(
        val channel: String,
        val playerId: String
    )

    /**
     * AccountOverview comes from RequestArchiveData.SaveArchive and must have a serializer for
     * this class to compile.
     */
    @Serializable
    data class Archive(
        val archive: String,
        val playerId: String,
        val channel: String,
        val accountOverview: RequestArchiveData.SaveArchive.AccountOverview,
    )
}
