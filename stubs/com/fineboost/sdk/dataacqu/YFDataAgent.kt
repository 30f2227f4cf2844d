/*
 * Stand-in for the YF data SDK's YFDataAgent: keeps and logs each event and user property it is
 * given, so runs can read them from records.
 */
package com.fineboost.sdk.dataacqu

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

object YFDataAgent {
    /** One record a call: the call's name, the event id (empty for user properties) and the data. */
    data class Record(val call: String, val eventId: String, val data: String)

    val records: MutableList<Record> = CopyOnWriteArrayList()

    private fun keep(call: String, eventId: String, data: String) {
        Log.i("YFDataAgent", "$call $eventId $data")
        records.add(Record(call, eventId, data))
    }

    fun trackEvents(eventId: String, eventData: String) = keep("trackEvents", eventId, eventData)

    fun trackUserSetOnce(data: String) = keep("trackUserSetOnce", "", data)

    fun trackUserSet(data: String) = keep("trackUserSet", "", data)

    fun trackUserAdd(data: String) = keep("trackUserAdd", "", data)
}
