/*
 * Sends ad state changes from Android to Unity as AdCallBackState ordinals, each through one
 * UnitySendMessage call to the scene object named UACommunication.
 */
package syvitor.ad

import syvitor.utils.LogUtils
import com.unity3d.player.UnityPlayer

class AdUACommunication {
    companion object {
        private const val tag = "=== AdUACommunication === "

        // RewardVideoAd State CallBack
        fun rewardVideoAdCallBackState(state: Int) {
            LogUtils.d("${tag}rewardVideoAdCallBackState ===> state:$state")
            UnityPlayer.UnitySendMessage("UACommunication", "RewardVideoAdCallBackState", state.toString())
        }

        // InterstitialAd State CallBack
        fun interstitialAdCallBackState(state: Int) {
            LogUtils.d("${tag}interstitialAdCallBackState ===> state:$state")
            UnityPlayer.UnitySendMessage("UACommunication", "InterstitialAdCallBackState", state.toString())
        }
    }
}
