/*
 * Drives AccountManager through guest, Google and Facebook login, logout, bind, unbind and the
 * archive calls against the game server that AppHost starts, and checks the JSON each call sends
 * to Unity. Every test gets a new MainActivity from AppHost.start, which also clears the recorded
 * Unity messages, so message indexes count from zero within each test. The helpers read a result
 * by waiting for the nth message on one Unity method. A test that makes several calls answered on
 * the same method passes the count of earlier messages, so it reads its own answer and not an
 * older one.
 */
package backpack.fights.hero.battle.strategy.free.android

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.signin.GoogleAccountProvider
import syvitor.account.AccountManager
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var activity: MainActivity
    /**
     * The getter reads the instance again on each use and throws if it is still null, so it is
     * only used after start has launched the activity.
     */
    private val account get() = AccountManager.instance!!

    @Before
    fun start() {
        activity = AppHost.start().get()
    }

    @After
    fun forgetAccount() {
        // The signed-in Google account is shared by every test, so it is cleared after each one.
        // Otherwise one test's account would make a later Google login succeed where that test
        // expects the failure.
        GoogleAccountProvider.account = null
    }

    /**
     * after is the number of earlier LoginSuccessCallBack messages to skip; awaitMessage runs the
     * main looper until the message at index after exists and returns it.
     */
    private fun loginSuccess(after: Int = 0) = JSONObject(AppHost.awaitMessage("LoginSuccessCallBack", after))

    private fun loginFail(after: Int = 0) = JSONObject(AppHost.awaitMessage("LoginFailCallBack", after))

    /**
     * Counts the successes before this login so that repeated guest logins in one test each return
     * their own answer. For example, with two earlier successes it waits for index 2, the third
     * message.
     */
    private fun guest(uid: String): JSONObject {
        val before = AppHost.received("LoginSuccessCallBack").size
        account.login("None", uid)
        return loginSuccess(before)
    }

    @Test
    fun guestLoginKeepsThePlayerOfTheUid() {
        // The same uid must map to the same playerId every time, while each login issues a new
        // token; a different uid must get a different player.
        val first = guest("guest-1")
        assertEquals("None", first.getString("channel"))
        assertTrue(first.getString("token").isNotEmpty())
        val second = guest("guest-1")
        assertEquals(first.getString("playerId"), second.getString("playerId"))
        assertTrue(first.getString("token") != second.getString("token"))
        assertTrue(guest("guest-2").getString("playerId") != first.getString("playerId"))
    }

    @Test
    fun googleLoginSendsTheAccountsIdToken() {
        GoogleAccountProvider.account = "player@example.com"
        account.login("Google", "google-uid")
        val success = loginSuccess()
        assertEquals("Google", success.getString("channel"))
        assertEquals("google-uid", success.getString("uid"))
        // The secret splits on dots; its second part decodes from URL-safe Base64 into JSON whose
        // email field must be the account set above.
        val payload = String(android.util.Base64.decode(success.getString("secret").split(".")[1], android.util.Base64.URL_SAFE))
        assertEquals("player@example.com", JSONObject(payload).getString("email"))
    }

    @Test
    fun googleLoginWithoutAccountFails() {
        // No account is set here, since forgetAccount cleared it, so the Google login must fail
        // with code -4 and still name its channel.
        account.login("Google", "google-uid")
        val fail = loginFail()
        assertEquals(-4, fail.getInt("code"))
        assertEquals("Google", fail.getString("channel"))
    }

    // Answers Facebook's login screen as Facebook would.
    private fun answerFacebook(resultCode: Int, result: (LoginClient.Request) -> LoginClient.Result) {
        // Robolectric removes this recorded start as it is read, so each login that opens the
        // Facebook screen is answered exactly once. The lambda receives the rebuilt request, so
        // the token it builds can reuse that request's applicationId and permissions.
        val started = shadowOf(activity).nextStartedActivityForResult
        val request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!
            .getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        shadowOf(activity).receiveResult(started.intent, resultCode, Intent().putExtra(LoginFragment.RESULT_KEY, result(request)))
    }

    @Test
    fun facebookLoginSendsTheFacebookUser() {
        account.login("Facebook", "game-uid")
        answerFacebook(Activity.RESULT_OK) { request ->
            LoginClient.Result.createTokenResult(request, AccessToken("fb-token", request.applicationId, "fb-user-7",
                request.permissions, null, null, AccessTokenSource.WEB_VIEW, null, null, null))
        }
        // The success carries the Facebook user id as uid, not the game uid passed to login, and
        // the Facebook access token as secret.
        val success = loginSuccess()
        assertEquals("fb-user-7", success.getString("uid"))
        assertEquals("fb-token", success.getString("secret"))
        assertEquals("Facebook", success.getString("channel"))
    }

    @Test
    fun facebookCancelFailsAndLogsOut() {
        account.login("Facebook", "game-uid")
        // A cancelled Facebook screen sends a CANCELED failure and then a logout message for the
        // same channel, in that order.
        answerFacebook(Activity.RESULT_CANCELED) { LoginClient.Result.createCancelResult(it, "User canceled") }
        assertEquals("""{"code":16,"msg":"CANCELED","channel":"Facebook"}""", AppHost.awaitMessage("LoginFailCallBack"))
        assertEquals("""{"channel":"Facebook"}""", AppHost.awaitMessage("LoginOutCallBack"))
    }

    @Test
    fun backKeyDuringLoginFailsOnce() {
        // Both back presses during the login are consumed, since onKeyDown returns true for each,
        // yet only one failure message may be recorded.
        account.login("Facebook", "game-uid")
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(listOf("""{"code":16,"msg":"CANCELED","channel":"Facebook"}"""), AppHost.received("LoginFailCallBack"))
    }

    @Test
    fun logOutNamesTheChannel() {
        // Each logout sends a message that holds only the channel, in the order of the calls.
        account.loginOut("Google")
        account.loginOut("Facebook")
        assertEquals(listOf("""{"channel":"Google"}""", """{"channel":"Facebook"}"""), AppHost.received("LoginOutCallBack"))
    }

    @Test
    fun bindAndUnbindTheLoggedInPlayer() {
        // The bind and unbind calls use the token of a guest login made in this test, so bind must
        // return that guest's playerId.
        val player = guest("guest-bind")
        val token = player.getString("token")
        account.bindAccount("Google", "google-bind", token, "id-token")
        val bind = JSONObject(AppHost.awaitMessage("BindSuccessCallBack"))
        assertEquals("Google", bind.getString("channel"))
        assertEquals(player.getString("playerId"), bind.getString("playerId"))
        account.unBindAccount("Google", "google-bind", token, "id-token")
        // Unbind answers with the same JSON as the bind it undoes.
        assertEquals(bind.toString(), JSONObject(AppHost.awaitMessage("UnBindSuccessCallBack")).toString())
        // Nothing is bound after the first unbind, so a second unbind fails with 404, the first
        // LoginFailCallBack message in this test.
        account.unBindAccount("Google", "google-bind", token, "id-token")
        assertEquals(404, loginFail().getInt("code"))
        account.bindAccount("Facebook", "fb-bind", "no-such-token", "")
        // Index 1 skips the 404 failure above; an unknown token fails with 401 and the text
        // invalid token.
        val fail = loginFail(1)
        assertEquals(401, fail.getInt("code"))
        assertEquals("invalid token", fail.getString("msg"))
    }

    @Test
    fun saveThenLoadTheArchive() {
        val player = guest("guest-archive")
        val id = player.getString("playerId")
        val token = player.getString("token")
        account.getArchive("None", id, token)
        // A new player's archive comes back as an empty string, with totalCup 0 in the overview.
        val empty = JSONObject(AppHost.awaitMessage("ArchiveSuccessCallBack"))
        assertEquals("", empty.getString("archive"))
        assertEquals(0, empty.getJSONObject("accountOverview").getInt("totalCup"))
        // The numbers after the archive JSON return in the overview: 12 comes back as totalCup, 6
        // as T7, and the final true as isSupperPlayer.
        account.saveArchive("None", id, token, "{\"level\":3}", 12, 1, 2, 3, 4, 5, 6, true)
        // A save also answers on ArchiveSuccessCallBack, so the answer to the next load is at
        // index 2.
        AppHost.awaitMessage("ArchiveSuccessCallBack", 1)
        account.getArchive("None", id, token)
        val loaded = JSONObject(AppHost.awaitMessage("ArchiveSuccessCallBack", 2))
        assertEquals("{\"level\":3}", loaded.getString("archive"))
        assertEquals(id, loaded.getString("playerId"))
        val overview = loaded.getJSONObject("accountOverview")
        assertEquals(12, overview.getInt("totalCup"))
        assertEquals(6, overview.getInt("T7"))
        assertTrue(overview.getBoolean("isSupperPlayer"))
        // An unknown playerId fails with 404 on LoginFailCallBack, the same method that reports
        // login failures.
        account.getArchive("None", "999999", token)
        assertEquals(404, loginFail().getInt("code"))
    }

    @Test
    fun emptyOrCodelessRepliesAndADownServerFail() {
        // This server answers GET requests with an empty body and every other method with JSON
        // that has no code, each after a 300 ms wait.
        val faulty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        faulty.createContext("/") { ex ->
            val body = if (ex.requestMethod == "GET") "" else "{\"msg\":\"no code\"}\n"
            Thread.sleep(300) // a slow reply: the request must stay open while it waits
            ex.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        faulty.start()
        try {
            AppHost.initConfig("http://127.0.0.1:${faulty.address.port}")
            account.getArchive("None", "1", "t")
            account.bindAccount("Google", "g", "t", "s")
            account.login("None", "guest-codeless")
            // The three replies come back on other threads in no fixed order, so the test waits
            // for the count of failures rather than for one index. Each must be code 400 with
            // REQUEST_SERVER_FAILED.
            AppHost.idleUntil { AppHost.received("LoginFailCallBack").size == 3 }
            AppHost.received("LoginFailCallBack").forEach {
                assertEquals(400, JSONObject(it).getInt("code"))
                assertEquals("REQUEST_SERVER_FAILED", JSONObject(it).getString("msg"))
            }
        } finally {
            faulty.stop(0)
        }
        // Binding a socket to port 0 and closing it yields a port that nothing listens on.
        val downPort = ServerSocket(0).use { it.localPort }
        AppHost.initConfig("http://127.0.0.1:$downPort")
        account.login("None", "guest-down")
        // Index 3 skips the three failures above; a refused connection fails with 401, and the
        // exception name appears in msg.
        val fail = loginFail(3)
        assertEquals(401, fail.getInt("code"))
        assertTrue(fail.getString("msg").contains("ConnectException"))
    }
}
