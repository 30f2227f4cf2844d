/*
 * Sends account results from Android to Unity, each through one UnitySendMessage call to the scene
 * object named UACommunication. Each function logs its JSON payload, then passes it unchanged to
 * the Unity method of the same name.
 */
package syvitor.account

import syvitor.utils.LogUtils
import com.unity3d.player.UnityPlayer

class AccountUACommunication {
    companion object {
        private const val tag = "=== AccountUACommunication === "

        // Login Success CallBack
        fun loginSuccessCallBack(result: String) {
            LogUtils.d("${tag}loginSuccessCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage("UACommunication", "LoginSuccessCallBack", result)
        }

        // Login, Bind, UnBind and Archive Fail CallBack
        fun loginFailCallBack(result: String) {
            LogUtils.d("${tag}loginFailCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage("UACommunication", "LoginFailCallBack", result)
        }

        // Bind Success CallBack
        fun bindSuccessCallBack(result: String) {
            LogUtils.d("${tag}bindSuccessCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage("UACommunication", "BindSuccessCallBack", result)
        }

        // UnBind Success CallBack
        fun unBindSuccessCallBack(result: String) {
            LogUtils.d("${tag}unBindSuccessCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage("UACommunication", "UnBindSuccessCallBack", result)
        }

        // Archive Success CallBack
        fun archiveSuccessCallBack(result: String) {
            LogUtils.d("${tag}archiveSuccessCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage("UACommunication", "ArchiveSuccessCallBack", result)
        }

        // LoginOut CallBack
        fun loginOutCallBack(result: String) {
            LogUtils.d("${tag}loginOutCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage("UACommunication", "LoginOutCallBack", result)
        }
    }
}
