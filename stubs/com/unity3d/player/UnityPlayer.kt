/*
 * Stand-in for the Unity engine's player view: a plain view where the game would render. The
 * static UnitySendMessage keeps and logs each message the game would receive, so runs can read
 * them from messages.
 */
package com.unity3d.player

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.widget.FrameLayout
import java.util.concurrent.CopyOnWriteArrayList

class UnityPlayer(context: Context) : FrameLayout(context) {
    init {
        setBackgroundColor(Color.BLACK)
    }

    data class Message(val gameObject: String, val method: String, val message: String)

    companion object {
        /** Every message sent to the game, oldest first. */
        val messages: MutableList<Message> = CopyOnWriteArrayList()

        @JvmStatic
        fun UnitySendMessage(gameObject: String, method: String, message: String) {
            Log.i("UnityPlayer", "UnitySendMessage $gameObject.$method($message)")
            messages.add(Message(gameObject, method, message))
        }
    }
}
