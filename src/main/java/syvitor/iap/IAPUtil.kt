/*
 * Turns billing results into JSON with kotlinx.serialization and passes each string to a matching
 * IAPUACommunication callback. Purchase, consume, verify and failure results are serialized and
 * sent at once. Query results for product details, in-app purchases and subscriptions build up
 * across calls in lists held by the companion object: each call adds one entry and returns a
 * lambda that, when invoked, sends everything gathered so far and clears it. Callers must invoke
 * the returned lambda to flush, and every caller shares the same buffers.
 */
package syvitor.iap

import android.text.TextUtils
import syvitor.iap.EPurchaseResponse.*
import syvitor.iap.data.ConsumeData
import syvitor.iap.data.IAPFailData
import syvitor.iap.data.ProductDetailsData
import syvitor.iap.data.PurchaseData
import syvitor.iap.data.QueryInAppData
import syvitor.iap.data.QuerySubsData
import syvitor.iap.data.VerifyPurchaseData
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

class IAPUtil {
    companion object {
        /**
         * Public, unlike the other buffers; it is built around each new details list, so entries
         * added to that list appear in it, and it keeps the last sent list until a new one starts.
         */
        var queryDetailsData: ProductDetailsData? = null
        private var queryInAppData: QueryInAppData? = null
        private var querySubsData: QuerySubsData? = null
        private var detailsArray: MutableList<ProductDetailsData.DetailsInfo>? = null
        private var inAppArr: MutableList<QueryInAppData.InAppInfo>? = null
        private var querySubsArr: MutableList<QuerySubsData.SubsInfo>? = null
        /**
         * The returned lambda sends only for queryType 1 or 2; with any other value, including the
         * default 0, invoking it does nothing. Example with type 2: two calls add products A and
         * B, and each returned lambda is invoked once; the first raises queryDetailsCount to 1 and
         * sends nothing, the second raises it to 2, sends A and B together and resets the count to
         * 0.
         */
        fun queryDetailsCallBack(
            productId: String,
            price: Double,
            currencyPrice: String,
            currencyCode: String,
            queryType: Int = 0 //表示这次查询类型 1：一次查询即回调 2：两次查询完毕才回调
        ): () -> Unit {
            if (detailsArray == null) {
                detailsArray = ArrayList()
                queryDetailsData = null
            }
            // An empty productId adds nothing but still returns a lambda, so a caller can flush
            // without adding an entry.
            if (productId.isNotEmpty()) {
                detailsArray!!.add(
                    ProductDetailsData.DetailsInfo(
                        productId,
                        price,
                        currencyPrice,
                        currencyCode
                    )
                )
            }
            if (queryDetailsData == null) {
                queryDetailsData = ProductDetailsData(detailsArray!!)
            }
            return {

                when (queryType) {
                    1 -> {
                        IAPUACommunication.queryProductDetailsSuccessCallBack(
                            Json.encodeToString(
                                ProductDetailsData.serializer(),
                                queryDetailsData!!
                            )
                        )


                        // Dropping the list makes the next call start a new one.
                        detailsArray = null
                    }

                    2 -> {
                        // Pre-increment, so the second invocation is the one that sends.
                        if (++queryDetailsCount == 2) {
                            queryDetailsCount = 0
                            IAPUACommunication.queryProductDetailsSuccessCallBack(
                                Json.encodeToString(
                                    ProductDetailsData.serializer(),
                                    queryDetailsData!!
                                )
                            )
                            detailsArray = null
                        }
                    }
                }
            }

        }

        /**
         * Counts invocations of type-2 lambdas across all calls.
         */
        private var queryDetailsCount = 0//记录查询详情次数，类型为2的时候，查询两次才表示查询完毕


        /**
         * Sent at once; no buffering.
         */
        fun purchaseCallBackResult(
            productId: String, orderId: String,

            purchaseToken: String, channel: String
        ) {
            val purchaseData =
                PurchaseData(productId, orderId, purchaseToken, channel)
            IAPUACommunication.purchaseSuccessCallBack(
                Json.encodeToString(
                    PurchaseData.serializer(),
                    purchaseData
                )
            )

        }


        /**
         * With all defaults, the empty productId means nothing is added and the returned lambda
         * only flushes what earlier calls gathered.
         */
        fun queryPurchaseInAppJson(
            productId: String = "", orderId: String = "",
            purchaseToken: String = "", channelId: Int = E_PayChannelId.Google.getId(),
            amount: Int = 0, status: Int = 0
        ): () -> Unit {
            if (inAppArr == null) {
                inAppArr = ArrayList()
            }
            if (productId != "") {
                inAppArr!!.add(
                    QueryInAppData.InAppInfo(
                        productId, orderId,
                        channelId, amount, status, purchaseToken
                    )

                )
            }
            if (queryInAppData == null) {
                queryInAppData = QueryInAppData(inAppArr!!)
            }
            return {
                // Read when the lambda runs, not when it was created, so one lambda sends entries
                // added by later calls too.
                val inAppData = queryInAppData
                // The nullable serializer handles the case where another lambda has already
                // cleared queryInAppData; that invocation sends the JSON null.
                IAPUACommunication.queryPurchaseInAppCallBack(
                    Json.encodeToString(
                        QueryInAppData.serializer().nullable,
                        inAppData
                    )
                )
                // Clearing both the list and its wrapper lets the next call start a fresh list and
                // a new QueryInAppData.
                inAppArr = null
                queryInAppData = null
            }


        }

        /**
         * Same buffering as queryPurchaseInAppJson, but productId has no default; every invocation
         * of the returned lambda sends and resets, with no counter.
         */
        fun querySubsJson(
            productId: String,
            orderId: String,
            isValidSubs: Boolean, subsPaymentState: Int,
            purchaseToken: String,
            isFreeSubscribe: Boolean,
            isOrdinarySubs: Boolean,
            isPlusSubscribe: Boolean
        ): () -> Unit {
            if (querySubsArr == null) {
                querySubsArr = ArrayList()
            }
            if (productId != "") {
                querySubsArr!!.add(
                    QuerySubsData.SubsInfo(
                        productId, orderId,
                        isValidSubs, subsPaymentState, purchaseToken, isFreeSubscribe, isOrdinarySubs, isPlusSubscribe
                    )
                )
            }
            if (querySubsData == null) {
                querySubsData = QuerySubsData(querySubsArr!!)
            }


            return {
                // Read when the lambda runs, so it may be null if another subscription lambda
                // already flushed; the nullable serializer then sends the JSON null.
                val subsData = querySubsData
                IAPUACommunication.queryPurchaseSubsSuccessCallBack(
                    Json.encodeToString(
                        QuerySubsData.serializer().nullable,
                        subsData
                    )
                )
                querySubsArr = null
                querySubsData = null
            }

        }


        fun consumeProductCallBackResult(
            productId: String, purchaseToken: String,
            playerId: String
        ) { //回调消耗的商品id，purchaseToken和用户id
            val consumeData = ConsumeData(
                productId,
                purchaseToken, playerId
            )

            IAPUACommunication.consumeProductSuccessCallBack(
                Json.encodeToString(
                    ConsumeData.serializer(),
                    consumeData
                )
            )
        }

        /**
         * Only packages the given order fields and sends them; nothing is checked here.
         */
        fun verifyPurchase(
            productId: String,
            orderId: String,
            orderType: String,
            payStatus: String,
            price: Double,
            currency: String
        ) {
            val verifyData = VerifyPurchaseData(
                productId, orderId,
                orderType, payStatus, price, currency
            )

            IAPUACommunication.verifyPurchaseCallBack(
                Json.encodeToString(
                    VerifyPurchaseData.serializer(),
                    verifyData
                )
            )
        }

        fun failCallBackResult(
            code: Int,
            productId: String,
            channel: String,
            msg: String = ""
        ) {     //失败回调
            // TextUtils.isEmpty treats an empty msg, the default, as missing, so the text is
            // derived from the code; a code matching no EPurchaseResponse value yields an empty
            // description.
            val failData = IAPFailData(
                code,
                if (TextUtils.isEmpty(msg)) getPurchaseStateDescribe(code) else msg,
                productId, channel
            )

            IAPUACommunication.failCallBack(
                Json.encodeToString(
                    IAPFailData.serializer(),
                    failData
                )
            )
        }

        /**
         * Matches by comparing the code's string form with each constant's value as a string and
         * returns that constant's toString(); for example, a code equal to USER_CANCELED.value
         * gives USER_CANCELED.toString(). Any unmatched code returns an empty string.
         */
        private fun getPurchaseStateDescribe(purchaseCode: Int): String {
            return when (purchaseCode.toString()) {
                UNKNOWN.value.toString() -> {
                    UNKNOWN.toString()
                }

                FEATURE_NOT_SUPPORTED.value.toString() -> {
                    FEATURE_NOT_SUPPORTED.toString()
                }

                SERVICE_DISCONNECTED.value.toString() -> {
                    SERVICE_DISCONNECTED.toString()
                }

                OK.value.toString() -> {
                    OK.toString()
                }

                USER_CANCELED.value.toString() -> {
                    USER_CANCELED.toString()
                }

                SERVICE_UNAVAILABLE.value.toString() -> {
                    SERVICE_UNAVAILABLE.toString()
                }

                BILLING_UNAVAILABLE.value.toString() -> {
                    BILLING_UNAVAILABLE.toString()
                }

                ITEM_UNAVAILABLE.value.toString() -> {
                    ITEM_UNAVAILABLE.toString()
                }

                DEVELOPER_ERROR.value.toString() -> {
                    DEVELOPER_ERROR.toString()
                }

                ERROR.value.toString() -> {
                    ERROR.toString()
                }

                ITEM_ALREADY_OWNED.value.toString() -> {
                    ITEM_ALREADY_OWNED.toString()
                }

                ITEM_NOT_OWNED.value.toString() -> {
                    ITEM_NOT_OWNED.toString()
                }

                NETWORK_ERROR.value.toString() -> {
                    NETWORK_ERROR.toString()
                }

                else -> ""
            }
        }
    }
}
