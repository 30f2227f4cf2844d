/*
 * Serializable models for a notice request: a success envelope wrapping notice items, and a
 * failure shape with only code and message.
 */
package syvitor.notice.data

import kotlinx.serialization.Serializable

class RequestNotice {

    @Serializable
    data class Result(
        val code: Int,
        val msg: String,
        val err: String,
        val data: NoticeData
    )

    @Serializable
    data class NoticeData(
        val Items: List<NoticeItems>
    )

    /**
     * Keys serialize as the capitalized property names ID, Sort, Title, Body.
     */
    @Serializable
    data class NoticeItems(
        val ID: Int,
        val Sort: Int,
        val Title: String,
        val Body: String
    )

    @Serializable
    data class Failed(
        val code: Int,
        val msg: String
    )
}
