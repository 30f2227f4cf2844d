/*
 * Tests IAPManager and IAPUtil against GoogleBillingUtil, whose catalogue, payment outcome and
 * billing availability each test sets. Before each test the catalogue is restocked with two of the
 * app's products and one id the app does not sell, and stored query details are cleared. After
 * each test, payment and availability are reset. Results are read from Unity messages: a failure
 * carries code, msg, productId and channel, and msg is the EPurchaseResponse name for that code
 * unless the call gives its own text.
 */
package backpack.fights.hero.battle.strategy.free.android

import com.yifants.sdk.purchase.GoogleBillingUtil
import com.yifants.sdk.purchase.GoogleDetails
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import syvitor.iap.IAPManager
import syvitor.iap.IAPUtil

@RunWith(RobolectricTestRunner::class)
class IAPTest {
    private val diamonds = "backpack.fights.hero.battle.strategy.free.android.diamond.099"
    private val pack = "backpack.fights.hero.battle.strategy.free.android.chapterpack1.199"
    private val iap get() = IAPManager.getInstance()!!

    @Before
    fun stock() {
        // Clears the product details left by an earlier test, so that prices in this test come
        // only from its own queries.
        IAPUtil.queryDetailsData = null
        GoogleBillingUtil.catalogue.clear()
        // Prices are in micros: 990000 is reported as 0.99, and 1990000 as 1.99.
        GoogleBillingUtil.catalogue.add(GoogleDetails(diamonds, 990000, "$0.99", "USD"))
        GoogleBillingUtil.catalogue.add(GoogleDetails(pack, 1990000, "€1.99", "EUR"))
        // This id is not one of the app's products, so queries must leave it out; that is why the
        // first query returns 2 details.
        GoogleBillingUtil.catalogue.add(GoogleDetails("not.in.the.apps.skus", 100000, "$0.10", "USD"))
    }

    @After
    fun unpaid() {
        GoogleBillingUtil.payment = GoogleBillingUtil.Payment.NONE
        GoogleBillingUtil.billingUnavailable = false
    }

    /**
     * Buys one inapp product as player-1; the other arguments stay the same in every test.
     */
    private fun purchase(productId: String) = iap.purchase(productId, "", 99, 1, "token", "player-1", "inapp", "")

    private fun failure(after: Int = 0) = JSONObject(AppHost.awaitMessage("IAPFailCallBack", after))

    @Test
    fun productDetailsComeFromTheCatalogue() {
        AppHost.start()
        iap.queryProductDetails()
        val details = JSONObject(AppHost.awaitMessage("QueryProductDetailsSuccessCallBack")).getJSONArray("detailsInfo")
        assertEquals(2, details.length())
        assertEquals("""{"productId":"$diamonds","price":0.99,"currencyPrice":"$0.99","currencyCode":"USD"}""", details.getJSONObject(0).toString())
        assertEquals(1.99, details.getJSONObject(1).getDouble("price"), 0.0)
        assertEquals("EUR", details.getJSONObject(1).getString("currencyCode"))
        // A product added to the catalogue appears in the next query, which returns 3 details,
        // read at index 1.
        GoogleBillingUtil.catalogue.add(GoogleDetails("backpack.fights.hero.battle.strategy.free.android.diamond.499", 4990000, "$4.99", "USD"))
        iap.queryProductDetails()
        assertEquals(3, JSONObject(AppHost.awaitMessage("QueryProductDetailsSuccessCallBack", 1)).getJSONArray("detailsInfo").length())
    }

    @Test
    fun failedQueryIsDescribedByItsCode() {
        // With billing unavailable, the query fails with code 3 and an empty productId.
        GoogleBillingUtil.billingUnavailable = true
        AppHost.start()
        iap.queryProductDetails()
        assertEquals("""{"code":3,"msg":"BILLING_UNAVAILABLE","productId":"","channel":"Google"}""", failure().toString())
    }

    @Test
    fun unpaidPurchaseFails() {
        AppHost.start()
        purchase(diamonds)
        // The default payment outcome NONE makes the purchase fail as USER_CANCELED, code 1.
        assertEquals("""{"code":1,"msg":"USER_CANCELED","productId":"$diamonds","channel":"Google"}""", failure().toString())
    }

    @Test
    fun paidPurchaseIsReportedAndVerified() {
        AppHost.start()
        // Details are queried first, so that the verify message can carry the product's price and
        // currency.
        iap.queryProductDetails()
        AppHost.awaitMessage("QueryProductDetailsSuccessCallBack")
        GoogleBillingUtil.payment = GoogleBillingUtil.Payment.PAID
        purchase(pack)
        val bought = JSONObject(AppHost.awaitMessage("PurchaseSuccessCallBack"))
        assertEquals(pack, bought.getString("productId"))
        assertEquals("Google", bought.getString("channel"))
        val verified = JSONObject(AppHost.awaitMessage("VerifyPurchaseCallBack"))
        assertEquals(bought.getString("orderId"), verified.getString("orderId"))
        // The catalogue price 1990000 in EUR comes back as 1.99 EUR, and the orderId matches the
        // purchase message.
        assertEquals(1.99, verified.getDouble("price"), 0.0)
        assertEquals("EUR", verified.getString("currency"))
    }

    @Test
    fun secondPurchaseWhileOnePendsIsRefused() {
        AppHost.start()
        // A PENDING payment keeps the first order open, so a second purchase fails with code -1
        // and the given text instead of an enum name.
        GoogleBillingUtil.payment = GoogleBillingUtil.Payment.PENDING
        purchase(diamonds)
        AppHost.idleUntil { true }
        purchase(pack)
        assertEquals("""{"code":-1,"msg":"Order is being processed","productId":"$pack","channel":"Google"}""", failure().toString())
    }

    @Test
    fun ownedPurchasesAndSubscriptionsAreListed() {
        AppHost.start()
        // With nothing bought, both lists come back empty.
        iap.queryInApp("token", 20014)
        assertEquals("""{"inAppInfo":[]}""", AppHost.awaitMessage("QueryPurchasesInAppCallBack"))
        iap.querySubs("token", 20014)
        assertEquals("""{"subsInfo":[]}""", AppHost.awaitMessage("QueryPurchasesSubsSuccessCallBack"))
    }

    @Test
    fun orderPaidButNotConsumedIsReportedAtStartAndConsumed() {
        // The purchase is paid but never consumed before the activity is destroyed. The next
        // activity's start must report it with channelId 20014.
        val killed = AppHost.start()
        GoogleBillingUtil.payment = GoogleBillingUtil.Payment.PAID
        purchase(diamonds)
        killed.pause().stop().destroy()
        AppHost.idleUntil { true }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val owned = JSONObject(AppHost.awaitMessage("QueryPurchasesInAppCallBack")).getJSONArray("inAppInfo").getJSONObject(0)
        assertEquals(diamonds, owned.getString("productId"))
        assertEquals(20014, owned.getInt("channelId"))
        val token = owned.getString("purchaseToken")
        // Consuming with the reported token removes the purchase, so the next in-app query at
        // index 1 is empty.
        iap.consumeProduct("player-1", "token", owned.getString("orderId"), diamonds, 20014, token)
        assertEquals("""{"productId":"$diamonds","purchaseToken":"$token","playerId":"player-1"}""", AppHost.awaitMessage("ConsumeProductSuccessCallBack"))
        iap.queryInApp("token", 20014)
        assertEquals("""{"inAppInfo":[]}""", AppHost.awaitMessage("QueryPurchasesInAppCallBack", 1))
        // A token that matches no purchase fails as ITEM_NOT_OWNED, code 8.
        iap.consumeProduct("player-1", "token", "", pack, 20014, "unknown-token")
        assertEquals("""{"code":8,"msg":"ITEM_NOT_OWNED","productId":"$pack","channel":"Google"}""", failure().toString())
    }

    @Test
    fun queryResultsBufferUntilFlushedAndTypeTwoSendsOnTheSecondFlush() {
        AppHost.start()
        // Each call returns a function and buffers its entry. Running the first function sends
        // both entries in one message; running the second finds the buffer empty and sends null.
        val first = IAPUtil.queryPurchaseInAppJson("a", "o1", "t1")
        val second = IAPUtil.queryPurchaseInAppJson("b", "o2", "t2")
        first()
        second()
        assertEquals(listOf(
            """{"inAppInfo":[{"productId":"a","orderId":"o1","channelId":20014,"amount":0,"status":0,"purchaseToken":"t1"},""" +
                """{"productId":"b","orderId":"o2","channelId":20014,"amount":0,"status":0,"purchaseToken":"t2"}]}""",
            "null"), AppHost.received("QueryPurchasesInAppCallBack"))
        // With type 2, the first flush sends nothing and the second sends A and B together in one
        // message.
        val typeTwoA = IAPUtil.queryDetailsCallBack("A", 1.0, "$1.00", "USD", 2)
        val typeTwoB = IAPUtil.queryDetailsCallBack("B", 2.0, "$2.00", "USD", 2)
        typeTwoA()
        assertEquals(0, AppHost.received("QueryProductDetailsSuccessCallBack").size)
        typeTwoB()
        val sent = JSONObject(AppHost.received("QueryProductDetailsSuccessCallBack").single()).getJSONArray("detailsInfo")
        assertEquals(listOf("A", "B"), (0 until sent.length()).map { sent.getJSONObject(it).getString("productId") })
        // A default-type query after that flush sends no further message, so the count stays at 1.
        IAPUtil.queryDetailsCallBack("C", 3.0, "$3.00", "USD")()
        assertEquals(1, AppHost.received("QueryProductDetailsSuccessCallBack").size)
    }

    @Test
    fun failuresWithoutMessageAreDescribedByTheirCode() {
        AppHost.start()
        // -2 is described as FEATURE_NOT_SUPPORTED. 42 matches no EPurchaseResponse, so msg is
        // empty. For code 6 the given text replaces the name.
        IAPUtil.failCallBackResult(-2, "p", "Google")
        IAPUtil.failCallBackResult(42, "p", "Google")
        IAPUtil.failCallBackResult(6, "p", "Google", "given text")
        assertEquals(listOf("FEATURE_NOT_SUPPORTED", "", "given text"),
            AppHost.received("IAPFailCallBack").map { JSONObject(it).getString("msg") })
    }
}
