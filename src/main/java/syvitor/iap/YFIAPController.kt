/*
 * Drives Google Play in-app purchasing through the YF GoogleBillingUtil and VerifyPurchaseUtil
 * singletons and reports every outcome to IAPUtil. initIAP must run first: it builds the verifier,
 * then the billing util, and registers listeners for setup, product queries, purchases,
 * consumption and owned-purchase queries. purchase() records the product id and starts a flow. The
 * purchase listener reports the result, requests consumption and reopens the purchaseContinue
 * gate, and the verifier later reports price data for the same id. queryProductDetails,
 * queryInApp, querySubs and consumeProduct start asynchronous work, and their listeners check the
 * isActiveQuery, isPurchaseConsume and isQueryConsume flags to decide whether to report.
 */
package syvitor.iap

import android.app.Activity
import syvitor.iap.data.QueryConsume
import syvitor.utils.LogUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.yifants.sdk.purchase.GoogleBillingUtil
import com.yifants.sdk.purchase.GoogleDetails
import com.yifants.sdk.purchase.GooglePurchase
import com.yifants.sdk.purchase.VerifyPurchaseUtil

/** 基于YF SDK的GooglePlay内购控制器 */
class YFIAPController(private val mActivity: Activity) : IAPControllerBase() {
    /** GooglePlay内购工具 */
    private var googleBillingUtil : GoogleBillingUtil? = null

    /** 是否主动查询 */
    private var isActiveQuery = false

    /** 是否购买消耗 */
    private var isPurchaseConsume = false
    /** 是否查询消耗 */
    private var isQueryConsume = false

    /** 验证工具 */
    private var verifyPurchaseUtil : VerifyPurchaseUtil? = null

    /** 消耗商品Id */
    private var consumeProductId = ""

    /** 消耗缓存列表 */
    private var consumeList: MutableList<QueryConsume> = ArrayList()

    /** Product属性缓存 */
    private var queryDetailsSuccessFun : () -> Unit = {}

    /** 缓存商品Id */
    private var mProductId = ""

    /** 缓存角色Id */
    private var mPlayerId = ""

    /** 是否允许发起新的购买 */
    private var purchaseContinue = true


    /**
     * Builds the verifier before the billing util because initGoogleBilling hands
     * verifyPurchaseUtil to setAutoVerifyPurchase; reversing the two calls would pass null. Every
     * other override dereferences googleBillingUtil with !!, so none of them may run before this.
     */
    override fun initIAP() {
        super.initIAP()

        initVerifyPurchase()
        // The builder reads inAppArr and subsArr at this point, so the id lists must
        // already be filled by initSkuArr.
        initGoogleBilling()
    }

    /** 实例化验证购买 */
    private fun initVerifyPurchase() {
        // Configures the shared VerifyPurchaseUtil instance. Its error callback only logs, so a
        // failed verification reports nothing to IAPUtil and leaves mProductId unchanged.
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance().setMaxVerifyTime(15)
            .setOnVerifyPurchaseListener(object : VerifyPurchaseUtil.OnVerifyPurchaseListener {
                override fun onVerifyFinish(order: GooglePurchase?) {
                    LogUtils.d("${tag} YF === onVerifyFinish ===> order:$order")

                    // Verification is reported at most once per purchase(): mProductId is set by
                    // purchase() and cleared after a match, so a later verify callback with no
                    // pending id is ignored.
                    if (mProductId.isNotEmpty()){
                        if (order != null){
                            // Looks up the pending product among the cached details to attach its
                            // price and currency code. This needs IAPUtil.queryDetailsData to be
                            // non-null, or the !! throws. If no entry matches, nothing is
                            // reported.
                            IAPUtil.queryDetailsData!!.detailsInfo.forEach {
                                if (mProductId == it.productId){
                                    IAPUtil.verifyPurchase(mProductId, order.orderId,
                                        order.purchaseType.toString(), order.purchaseState.toString(),
                                        it.price, it.currencyCode)

                                    mProductId = ""
                                }
                            }
                        }
                    }
                }

                override fun onVerifyError(responseCode: Int, order: GooglePurchase?) {
                    LogUtils.d("${tag} YF === onVerifyError ===> responseCode:$responseCode,order:$order")
                }
            }).build(mActivity)
    }

    /** 实例化GoogleBilling内购 */
    private fun initGoogleBilling() {
        // Connects every billing callback to this controller and builds against mActivity. Debug
        // logging is off, automatic consumption is configured off, and this class requests
        // consumption itself with consumeAsync.
        googleBillingUtil = GoogleBillingUtil.getInstance().setDebugAble(false)
            .setAutoVerifyPurchase(verifyPurchaseUtil)
            .setInAppSKUS(inAppArr)
            .setSubsSKUS(subsArr)
            .setAutoConsumeAsync(false)
            .setOnStartSetupFinishedListener(object :
                GoogleBillingUtil.OnStartSetupFinishedListener {
                // Setup outcomes are only logged and are never reported to IAPUtil.
                override fun onSetupSuccess() {
                    LogUtils.d("${tag} YF === onSetupSuccess ===>")
                }

                override fun onSetupFail(responseCode: Int) {
                    LogUtils.d("${tag} YF === onSetupFail ===> responseCode:$responseCode")
                }

                override fun onSetupError() {
                    LogUtils.d("${tag} YF === onSetupError ===>")
                }
            }).setOnQueryFinishedListener(object : GoogleBillingUtil.OnQueryFinishedListener {
                override fun onQuerySuccess(skuType: String?, list: MutableList<GoogleDetails>?) {
                    // Product details are reported only after queryProductDetails has set
                    // isActiveQuery. The flag is never cleared, so every later detail query is
                    // reported too.
                    if (isActiveQuery){
                        list!!.forEach {
                            // Converts micro-units to a decimal amount, so a priceAmountMicros of
                            // 990000 becomes 0.99. IAPUtil.queryDetailsCallBack is called for
                            // every product, and the function returned by the last call replaces
                            // the stored one.
                            queryDetailsSuccessFun = IAPUtil.queryDetailsCallBack(it.productId, (it.priceAmountMicros / 1000000.0),
                                it.formattedPrice, it.priceCurrencyCode, 1)
                        }

                        // Runs the stored function once per query result, after every product in
                        // the list has been passed in.
                        queryDetailsSuccessFun()
                    }
                }

                override fun onQueryFail(
                    responseCode: Int,
                    skuType: String?,
                    list: MutableList<GoogleDetails>?
                ) {
                    // Failures are reported with an empty product id. onQueryError has no response
                    // code and passes the fixed code -3.
                    if (isActiveQuery){
                        LogUtils.d("${tag} YF === onQueryFail ===> responseCode:$responseCode")
                        IAPUtil.failCallBackResult(responseCode, "", E_PayChannel.GOOGLE.getChannel())
                    }
                }

                override fun onQueryError() {
                    if (isActiveQuery){
                        LogUtils.d("${tag} YF === onQueryError ===>")
                        IAPUtil.failCallBackResult(-3, "", E_PayChannel.GOOGLE.getChannel())
                    }
                }
            }).setOnQueryUnConsumeOrderListener(UnConsumeOrderListener())
            .setOnPurchaseFinishedListener(object : GoogleBillingUtil.OnPurchaseFinishedListener{
                override fun onPurchaseCompleted(responseCode: Int, purchase: Purchase?) {
                    LogUtils.d("${tag} YF === onPurchaseCompleted ===> responseCode:$responseCode")

                    // A null purchase is reported as a failure for the product recorded by
                    // purchase(). In this branch purchaseContinue keeps its current value.
                    if (purchase == null){
                        IAPUtil.failCallBackResult(responseCode, mProductId, E_PayChannel.GOOGLE.getChannel())
                    }else{
                        // 取最后一个商品Id
                        var productId = ""
                        // Keeps the last id in purchase.products. For a single-product purchase
                        // that is its only id; an empty list leaves productId empty.
                        purchase.products.forEach {
                            productId = it
                        }

                        // Success is reported before consumption is requested, so the caller has
                        // already received the token when consumption later succeeds or fails.
                        // consumeAsync results arrive in the consume listener.
                        IAPUtil.purchaseCallBackResult(productId, purchase.orderId ?: "", purchase.purchaseToken, E_PayChannel.GOOGLE.getChannel())

                        googleBillingUtil!!.consumeAsync(purchase.purchaseToken)

                        // Reopens the gate so purchase() accepts a new order.
                        purchaseContinue = true
                    }
                }

                override fun onPurchasePending(responseCode: Int, purchase: Purchase?) {
                    LogUtils.d("${tag} YF === onPurchasePending ===> responseCode:$responseCode")

                    // Closes the gate first. It reopens here only when the purchase is null, or is
                    // already OK and PURCHASED. A purchase that is still pending keeps the gate
                    // closed, and purchase() answers -1 until a completed, canceled, failed or
                    // error callback sets it back to true.
                    purchaseContinue = false

                    if (purchase == null) {
                        IAPUtil.failCallBackResult(responseCode, mProductId, E_PayChannel.GOOGLE.getChannel())

                        purchaseContinue = true
                    } else {
                        // Only a pending callback whose purchase has already reached PURCHASED
                        // with response OK is handled like a completed purchase. Any other state
                        // reports nothing here.
                        if (responseCode == BillingClient.BillingResponseCode.OK && purchase.purchaseState == Purchase.PurchaseState.PURCHASED){

                            var productId = ""
                            purchase.products.forEach {
                                productId = it
                            }

                            IAPUtil.purchaseCallBackResult(productId, purchase.orderId ?: "", purchase.purchaseToken, E_PayChannel.GOOGLE.getChannel())

                            googleBillingUtil!!.consumeAsync(purchase.purchaseToken)

                            purchaseContinue = true
                        }
                    }
                }

                override fun onPurchaseCanceled() {
                    // Cancellation is reported with billing's USER_CANCELED code and the product id
                    // recorded by purchase().
                    IAPUtil.failCallBackResult(BillingClient.BillingResponseCode.USER_CANCELED, mProductId, E_PayChannel.GOOGLE.getChannel())

                    purchaseContinue = true
                }

                override fun onPurchaseFailed(responseCode: Int) {
                    IAPUtil.failCallBackResult(responseCode, mProductId, E_PayChannel.GOOGLE.getChannel())

                    purchaseContinue = true
                }

                override fun onPurchaseError(msg: String?) {
                    // A null message becomes an empty string, and the code is the fixed -3.
                    IAPUtil.failCallBackResult(-3, mProductId, E_PayChannel.GOOGLE.getChannel(), msg ?: "")

                    purchaseContinue = true
                }
            }).setOnConsumeFinishedListener(
                object : GoogleBillingUtil.OnConsumeFinishedListener{
                    override fun onConsumeSuccess(purchaseToken: String) {
                        LogUtils.d("${tag} YF === onConsumeSuccess ===> purchaseToken:$purchaseToken,consumeList:${consumeList.size}")

                        // Queued consume results are reported only when consumeProduct has run and
                        // purchase() never has. Both flags are private and never cleared, so once
                        // purchase() is called on this instance, this listener reports nothing
                        // again. Consumes triggered by the purchase callbacks are therefore never
                        // reported here.
                        if (isQueryConsume && !isPurchaseConsume){
                            // Iterates over a copy so entries can be removed from consumeList
                            // without a ConcurrentModificationException. Every queued entry is
                            // reported and removed, not only the one whose token succeeded. For
                            // example, with two queued consumes, one success reports both.
                            consumeList.toList().forEach {
                                IAPUtil.consumeProductCallBackResult(it.productId, it.purchaseToken, it.playerId)

                                consumeList.remove(it)
                            }
                        }
                    }

                    override fun onConsumeFail(responseCode: Int, purchaseToken: String) {
                        LogUtils.d("${tag} YF === onConsumeFail ===> {responseCode:$responseCode,purchaseToken:$purchaseToken}")

                        // The queue is left untouched, so a failed entry stays in consumeList and
                        // is reported by the next onConsumeSuccess.
                        if (isQueryConsume && !isPurchaseConsume){
                            IAPUtil.failCallBackResult(responseCode, consumeProductId, E_PayChannel.GOOGLE.getChannel())
                        }
                    }

                    override fun onRepeatConsume(purchaseToken: String) {
                        LogUtils.d("${tag} YF === onRepeatConsume ===> purchaseToken:$purchaseToken")

                        // Reports a repeated consume as failure -3 with the message "Repeat
                        // Consume", under the same flag rule as the other consume callbacks.
                        if (isQueryConsume && !isPurchaseConsume){
                            IAPUtil.failCallBackResult(-3, consumeProductId,
                                E_PayChannel.GOOGLE.getChannel(), "Repeat Consume")
                        }
                    }
                }
            ).setOnQueryHistoryQurchaseListener { skuType, responseCode, list ->

            }.setOnQueryPurchasesAsyncListener { skuType, list ->
                LogUtils.d("${tag} YF === onQueryPurchasesAsyncListener ===> {skuType:$skuType,purchaseList:${list?.size}}")
                // Owned-purchase results are split by type. In-app lists go to
                // queryInAppPurchasesResult and subscription lists go to querySubsPurchasesResult,
                // which reports them to the game. Other types are ignored, and the history listener
                // above is empty.
                if (skuType == BillingClient.SkuType.INAPP){
                    queryInAppPurchasesResult(list)
                }else if (skuType == BillingClient.SkuType.SUBS){
                    querySubsPurchasesResult(list)
                }
            }.build(mActivity)
    }

    override fun purchase(productId: String, productType: String) {

        // Allows only one order at a time. While purchaseContinue is false, the call fails at once
        // with -1 and does not touch mProductId.
        if (purchaseContinue) {

            // mProductId is read later by the failure and verify callbacks. Setting
            // isPurchaseConsume silences the consume listener for the rest of this instance's
            // life.
            mProductId = productId
            isPurchaseConsume = true

            // A productType other than INAPP or SUBS starts nothing and reports nothing, and the
            // gate stays open.
            if (productType == BillingClient.SkuType.INAPP)
                googleBillingUtil!!.purchaseInApp(mActivity, productId)
            else if (productType == BillingClient.SkuType.SUBS){
                googleBillingUtil!!.purchaseSubs(mActivity, productId)
            }
        } else {
            IAPUtil.failCallBackResult(-1, productId, E_PayChannel.GOOGLE.getChannel(),"Order is being processed")
        }
    }

    override fun queryProductDetails() {
        // Turns on reporting in the query listeners before both asynchronous inventory queries
        // start, so their results are not dropped.
        isActiveQuery = true

        googleBillingUtil!!.queryInventoryInApp()

        googleBillingUtil!!.queryInventorySubs()
    }

    override fun queryInApp() {
        // Results arrive in the onQueryPurchasesAsync listener, which routes in-app lists to
        // queryInAppPurchasesResult.
        googleBillingUtil!!.queryPurchasesInApp()
    }

    override fun querySubs() {
        // Subscription results are routed to querySubsPurchasesResult, which reports them through
        // IAPUtil.querySubsJson.
        googleBillingUtil!!.queryPurchasesSubs()
    }

    override fun consumeProduct(productId: String, purchaseToken: String, playerId: String) {
        isQueryConsume = true

        // The entry is queued before consumeAsync is called, so it is already present when
        // onConsumeSuccess drains the queue.
        consumeList.add(QueryConsume(productId, purchaseToken, playerId))

        mPlayerId = playerId
        consumeProductId = productId

        googleBillingUtil!!.consumeAsync(purchaseToken)
    }

    /** 查询应用内商品结果回调 */
    private fun queryInAppPurchasesResult(purchaseList: List<Purchase>?){
        LogUtils.d("${tag} YF === queryInAppPurchasesResult ===> purchaseList:${purchaseList?.size}")
        var queryPurchaseFun : () -> Unit = {}

        // A null list is reported as failure -3 with an empty product id, and nothing else runs.
        if (purchaseList == null) {
            IAPUtil.failCallBackResult(-3, "", E_PayChannel.GOOGLE.getChannel())
            return
        }

        if (purchaseList.isNotEmpty()) {

            purchaseList.forEach {
                LogUtils.d("${tag} YF === queryInAppPurchasesResult ===> purchaseState:${it.purchaseState}")
                // This return exits queryInAppPurchasesResult itself, because forEach is inline.
                // The first purchase not in PURCHASED state triggers the no-argument
                // queryPurchaseInAppJson result and skips every later purchase and the accumulated
                // call below.
                if (it.purchaseState != Purchase.PurchaseState.PURCHASED){
                    IAPUtil.queryPurchaseInAppJson().invoke()
                    return
                }

                // Each product of each purchased order is passed to queryPurchaseInAppJson, and
                // only the function returned for the last one is kept. For example, orders with
                // products [a] then [b] call it for a and for b, and only b's function runs at the
                // end.
                it.products.forEach { productId ->
                    queryPurchaseFun =
                        IAPUtil.queryPurchaseInAppJson(productId, it.orderId ?: "", it.purchaseToken)
                }
            }

        } else {
            // An empty list uses the no-argument form.
            queryPurchaseFun = IAPUtil.queryPurchaseInAppJson()
        }

        // Invoked exactly once on every path that has not already returned.
        queryPurchaseFun()
    }

    /** 查询订阅商品结果回调 */
    private fun querySubsPurchasesResult(purchaseList: List<Purchase>?){
        LogUtils.d("${tag} YF === querySubsPurchasesResult ===> purchaseList:${purchaseList?.size}")
        if (purchaseList == null) {
            IAPUtil.failCallBackResult(-3, "", E_PayChannel.GOOGLE.getChannel())
            return
        }
        // An empty product id adds nothing, so an empty list flushes an empty result. The purchase
        // holds no trial or plan kind, so each subscription is reported as an ordinary one.
        var querySubsFun : () -> Unit = IAPUtil.querySubsJson("", "", false, 0, "", false, false, false)
        purchaseList.forEach {
            it.products.forEach { productId ->
                querySubsFun = IAPUtil.querySubsJson(productId, it.orderId ?: "",
                    it.purchaseState == Purchase.PurchaseState.PURCHASED, it.purchaseState,
                    it.purchaseToken, false, true, false)
            }
        }
        querySubsFun()
    }

    /** 启动时查到的已支付未消耗订单，按查询应用内商品结果上报 */
    inner class UnConsumeOrderListener : GoogleBillingUtil.OnQueryUnConsumeOrderListener {
        override fun onQueryUnConsumeOrder(purchaseList: List<Purchase>?) {
            LogUtils.d("${tag} YF === onQueryUnConsumeOrder ===> purchaseList:${purchaseList?.size}")
            queryInAppPurchasesResult(purchaseList)
        }
    }

    override fun initSkuArr() {
        // Registers the in-app product ids that initGoogleBilling passes to setInAppSKUS.
        // purchase() does not check its productId against this list.
        inAppArr = arrayOf(
            // Diamond Pack
            "backpack.fights.hero.battle.strategy.free.android.diamond.099",
            "backpack.fights.hero.battle.strategy.free.android.diamond.499",
            "backpack.fights.hero.battle.strategy.free.android.diamond.999",
            "backpack.fights.hero.battle.strategy.free.android.diamond.1999",
            "backpack.fights.hero.battle.strategy.free.android.diamond.4999",
            "backpack.fights.hero.battle.strategy.free.android.diamond.9999",
            // Chapter Pack
            "backpack.fights.hero.battle.strategy.free.android.chapterpack1.199",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack2.299",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack3.499",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack4.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack5.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack6.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack7.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack8.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack9.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack10.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack11.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack12.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack13.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack14.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack15.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack16.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack17.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack18.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack19.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack20.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack21.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack22.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack23.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack24.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack25.999",
            // Daily Pack
            "backpack.fights.hero.battle.strategy.free.android.dailypack1.099",
            "backpack.fights.hero.battle.strategy.free.android.dailypack2.499",
            "backpack.fights.hero.battle.strategy.free.android.dailypack3.499",
            "backpack.fights.hero.battle.strategy.free.android.dailypack4.999",
            "backpack.fights.hero.battle.strategy.free.android.dailypack5.999",
            // Weekly Pack
            "backpack.fights.hero.battle.strategy.free.android.weeklypack1.499",
            "backpack.fights.hero.battle.strategy.free.android.weeklypack2.999",
            "backpack.fights.hero.battle.strategy.free.android.weeklypack3.999",
            "backpack.fights.hero.battle.strategy.free.android.weeklypack4.1999",
            "backpack.fights.hero.battle.strategy.free.android.weeklypack5.1999",
            "backpack.fights.hero.battle.strategy.free.android.backpackwarriorcard.499",
            "backpack.fights.hero.battle.strategy.free.android.supplycard.499",
            "backpack.fights.hero.battle.strategy.free.android.permanentsupplycard.2999",
            "backpack.fights.hero.battle.strategy.free.android.permanentadfreecard.1999",
            "backpack.fights.hero.battle.strategy.free.android.newbiepack1.099",
            "backpack.fights.hero.battle.strategy.free.android.newbiepack2.499",
            "backpack.fights.hero.battle.strategy.free.android.newbiepack3.999",
            "backpack.fights.hero.battle.strategy.free.android.chapterpack.999",
            "backpack.fights.hero.battle.strategy.free.android.dailypack2.199",
            "backpack.fights.hero.battle.strategy.free.android.dailypack3.299",
            "backpack.fights.hero.battle.strategy.free.android.dailypack4.499",
            "backpack.fights.hero.battle.strategy.free.android.weeklypack3.1999",
            "backpack.fights.hero.battle.strategy.free.android.weeklypack4.2999",
            "backpack.fights.hero.battle.strategy.free.android.weeklypack5.4999",
            "backpack.fights.hero.battle.strategy.free.android.monthlypack1.999",
            "backpack.fights.hero.battle.strategy.free.android.monthlypack2.1999",
            "backpack.fights.hero.battle.strategy.free.android.monthlypack3.2999",
            "backpack.fights.hero.battle.strategy.free.android.monthlypack4.4999",
            "backpack.fights.hero.battle.strategy.free.android.monthlypack5.9999",
            "backpack.fights.hero.battle.strategy.free.android.dailypackpurchaseall.1699",
            "backpack.fights.hero.battle.strategy.free.android.noadpack.299",
            "backpack.fights.hero.battle.strategy.free.android.vip.1499",
            "backpack.fights.hero.battle.strategy.free.android.exclusivefund.999",
            "backpack.fights.hero.battle.strategy.free.android.exclusivepass.999",
            "backpack.fights.hero.battle.strategy.free.android.exclusivegiftpack.999",
            "backpack.fights.hero.battle.strategy.free.android.diamondpack1.99",
            "backpack.fights.hero.battle.strategy.free.android.diamondpack2.199",
            "backpack.fights.hero.battle.strategy.free.android.diamondpack3.299",
            "backpack.fights.hero.battle.strategy.free.android.diamondpack4.399",
            "backpack.fights.hero.battle.strategy.free.android.diamondpack5.499",
            "backpack.fights.hero.battle.strategy.free.android.diamondpack6.999",
            "backpack.fights.hero.battle.strategy.free.android.diamondpack7.1999",
            "backpack.fights.hero.battle.strategy.free.android.coinpack1.99",
            "backpack.fights.hero.battle.strategy.free.android.coinpack2.199",
            "backpack.fights.hero.battle.strategy.free.android.coinpack3.299",
            "backpack.fights.hero.battle.strategy.free.android.coinpack4.399",
            "backpack.fights.hero.battle.strategy.free.android.coinpack5.499",
            "backpack.fights.hero.battle.strategy.free.android.coinpack6.999",
            "backpack.fights.hero.battle.strategy.free.android.coinpack7.1999",
            "backpack.fights.hero.battle.strategy.free.android.piecepack1.99",
            "backpack.fights.hero.battle.strategy.free.android.piecepack2.199",
            "backpack.fights.hero.battle.strategy.free.android.piecepack3.299",
            "backpack.fights.hero.battle.strategy.free.android.piecepack4.399",
            "backpack.fights.hero.battle.strategy.free.android.piecepack5.499",
            "backpack.fights.hero.battle.strategy.free.android.piecepack6.999",
            "backpack.fights.hero.battle.strategy.free.android.piecepack7.1999",
            "backpack.fights.hero.battle.strategy.free.android.piggybank1.99",
            "backpack.fights.hero.battle.strategy.free.android.piggybank2.299",
            "backpack.fights.hero.battle.strategy.free.android.piggybank3.499",
            "backpack.fights.hero.battle.strategy.free.android.piggybank4.999",
            "backpack.fights.hero.battle.strategy.free.android.piggybank5.1499",
            "backpack.fights.hero.battle.strategy.free.android.limitedtimepack1.499",
            "backpack.fights.hero.battle.strategy.free.android.limitedtimepack2.999",
            "backpack.fights.hero.battle.strategy.free.android.limitedtimepack3.4999"
        )
        // No subscription ids are registered, so setSubsSKUS receives an empty array.
        subsArr = arrayOf()
    }
}
