/*
 * Sends in-app purchase results from Android to Unity, each through one UnitySendMessage call to
 * the scene object named UACommunication. Each function logs its payload, then passes it unchanged
 * as the single string argument to the matching method on that object. UnitySendMessage finds its
 * target by name, so the object and method strings here must match the Unity side exactly, and
 * renaming either side breaks delivery.
 */
package syvitor.iap

import syvitor.utils.LogUtils
import com.unity3d.player.UnityPlayer

class IAPUACommunication {
    companion object {
        private const val tag = "=== IAPUACommunication === "

        // QueryProductDetails Success CallBack
        fun queryProductDetailsSuccessCallBack(detailResult: String) {
            LogUtils.d("${tag}queryProductDetailsSuccessCallBack ===> detailResult:$detailResult")
            // UnitySendMessage takes the object name, the method name and one string, so callers
            // must build the whole result as a single string.
            UnityPlayer.UnitySendMessage(
                "UACommunication",
                "QueryProductDetailsSuccessCallBack",
                detailResult
            )
        }

        // Purchase Success CallBack
        fun purchaseSuccessCallBack(purchaseResult: String) {
            LogUtils.d("${tag}purchaseSuccessCallBack ===> purchaseResult:${purchaseResult}")
            UnityPlayer.UnitySendMessage(
                "UACommunication",
                "PurchaseSuccessCallBack",
                purchaseResult
            )
        }

        // QueryPurchases InApp CallBack
        fun queryPurchaseInAppCallBack(result: String) {
            LogUtils.d("${tag}queryPurchaseInAppCallBack ===> result:${result}")
            // The Unity method name here is plural, QueryPurchasesInAppCallBack, and has no
            // Success in it, unlike the subscription counterpart below.
            UnityPlayer.UnitySendMessage("UACommunication", "QueryPurchasesInAppCallBack", result)
        }

        // QueryPurchases Subs Success CallBack
        fun queryPurchaseSubsSuccessCallBack(result: String) {
            LogUtils.d("${tag}queryPurchaseSubsSuccessCallBack ===> result:${result}")
            // The Unity-side name uses Purchases, plural, while this function's name uses
            // Purchase.
            UnityPlayer.UnitySendMessage(
                "UACommunication",
                "QueryPurchasesSubsSuccessCallBack",
                result
            )
        }

        // ConsumeProduct Success CallBack
        fun consumeProductSuccessCallBack(result: String) {
            LogUtils.d("${tag}consumeProductSuccessCallBack ===> result:${result}")
            UnityPlayer.UnitySendMessage(
                "UACommunication",
                "ConsumeProductSuccessCallBack",
                result
            )
        }

        // Verify Purchase CallBack
        fun verifyPurchaseCallBack(result: String) {
            LogUtils.d("${tag}verifyPurchaseCallBack ===> result:${result}")
            UnityPlayer.UnitySendMessage("UACommunication", "VerifyPurchaseCallBack", result)
        }

        // IAP Other Function Execute Fail CallBack
        fun failCallBack(result: String) {
            LogUtils.d("${tag}failCallBack ===> result:$result")
            // Unity receives failures under the name IAPFailCallBack, not FailCallBack, so its
            // handler must use that name.
            UnityPlayer.UnitySendMessage("UACommunication", "IAPFailCallBack", result)
        }
    }
}
