/*
 * Request payloads for reading and saving a player's archive, grouped under one class; the save
 * request nests an account summary.
 */
package syvitor.account.data

import kotlinx.serialization.Serializable

class RequestArchiveData {

    data class GetArchive(
        val playerId: String,
    )

    @Serializable
    data class SaveArchive(
        val playerId: String,
        val archive: String,
        val accountOverview: AccountOverview,
    ) {
        /**
         * Also marked serializable, because the generated serializer for SaveArchive needs one for
         * this nested field.
         */
        @Serializable
        data class AccountOverview(
            val totalCup: Int,
            val T1: Int,
            val T5: Int,
            val T6: Int,
            val T2: Int,
            val T3: Int,
            val T7: Int,
            val isSupperPlayer: Boolean,
        )
    }
}
