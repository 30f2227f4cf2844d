/*
 * Holds plain serializable request bodies for login, bind and unbind; kotlinx.serialization
 * encodes each property under its own name.
 */
package syvitor.account.data

import kotlinx.serialization.Serializable

/**
 * The outer class has no members or annotation, so it only groups the nested types.
 */
class RequestLoginData {
    @Serializable
    data class LoginParam(
        val channel: Int,
        val loginMethod: Int,
        val uid: String,
        val secret: String,
        val param: LoginExtraParam
    )

    /**
     * Encoded as a nested object under LoginParam's param field.
     */
    @Serializable
    data class LoginExtraParam(
        val macKey: String
    )
    @Serializable
    data class BindParam(
        val loginMethod: Int,
        val secret: String,
        val uid: String,
    )
    @Serializable
    data class UnBindParam(
        val loginMethod: Int,
        val token: String,
    )
}
