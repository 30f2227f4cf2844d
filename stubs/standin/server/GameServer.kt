/*
 * Stand-in for the game's server (login, bind, unbind, archive, notice) and for the IP lookup
 * service: one small HTTP server on 127.0.0.1 at a free port, holding its data in memory. Every
 * reply is one line of JSON with the outcome in its code field. The game points the app at
 * baseUrl through ConstantUtils.initConfig, and runs point IPSeekerUtils at lookupUrl.
 */
package standin.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

/** countryCode and region: the location the IP lookup answers with. */
class GameServer(private val countryCode: String = "US", private val region: String = "CA") {
    private class Player(val playerId: String) {
        val bindings = HashMap<Int, String>()
        var archive: String? = null
        var accountOverview: JsonElement? = null
    }

    private class Fail(val code: Int, message: String) : Exception(message)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val players = HashMap<String, Player>()
    private val routes = HashMap<String, String>()
    private val tokens = HashMap<String, String>()
    private val notices = HashMap<Int, MutableList<JsonObject>>()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"
    val lookupUrl: String
        get() = "$baseUrl/json"

    init {
        handle("/api/v1/player/login") { _, body -> login(body!!) }
        handle("/api/v1/player/bind") { ex, body -> bind(player(ex), body!!) }
        handle("/api/v1/player/unbind") { ex, body -> unBind(player(ex), body!!) }
        handle("/api/v1/player/archive") { ex, body -> archive(ex, body) }
        // The app decodes a notice reply whole, so a refusal carries an empty list too.
        handle("/api/v1/notice", buildJsonObject { put("Items", buildJsonArray {}) }) { ex, _ ->
            notice(query(ex)["channel"]?.toIntOrNull())
        }
        // Every lookup gets the same countryCode and region given to the constructor, whatever
        // address it asks about, whereas a real IP lookup service answers according to the
        // address.
        server.createContext("/json") { ex ->
            reply(ex, buildJsonObject { put("countryCode", countryCode); put("region", region) })
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    fun addNotice(channel: Int, id: Int, sort: Int, title: String, body: String) = synchronized(this) {
        notices.getOrPut(channel) { ArrayList() }.add(buildJsonObject {
            put("ID", id); put("Sort", sort); put("Title", title); put("Body", body)
        })
    }

    // body is the parsed request body of a POST, null for a GET; refused is the data of a refusal.
    private fun handle(path: String, refused: JsonObject = JsonObject(emptyMap()), answer: (HttpExchange, JsonObject?) -> JsonElement) {
        server.createContext(path) { ex ->
            val reply = try {
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                val body = if (ex.requestMethod == "POST") Json.parseToJsonElement(text).jsonObject else null
                buildJsonObject {
                    put("code", 200); put("msg", ""); put("err", "")
                    put("data", synchronized(this@GameServer) { answer(ex, body) })
                }
            } catch (e: Fail) {
                buildJsonObject { put("code", e.code); put("msg", e.message); put("err", e.message); put("data", refused) }
            } catch (e: Exception) {
                buildJsonObject { put("code", 400); put("msg", "bad request: $e"); put("err", e.toString()); put("data", refused) }
            }
            reply(ex, reply)
        }
    }

    private fun reply(ex: HttpExchange, json: JsonElement) {
        val bytes = (json.toString() + "\n").toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    private fun JsonObject.string(key: String) = get(key)?.jsonPrimitive?.content ?: throw Fail(400, "$key is required")

    private fun JsonObject.int(key: String) = get(key)?.jsonPrimitive?.int ?: throw Fail(400, "$key is required")

    private fun player(ex: HttpExchange): Player {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val playerId = tokens[token] ?: throw Fail(401, "invalid token")
        return players[playerId]!!
    }

    private fun login(body: JsonObject): JsonElement {
        val method = body.int("loginMethod")
        val uid = body.string("uid")
        if (uid.isEmpty()) throw Fail(400, "uid is required")
        val player = players[routes["$method:$uid"]] ?: Player((100000 + players.size + 1).toString()).also {
            it.bindings[method] = uid
            players[it.playerId] = it
            routes["$method:$uid"] = it.playerId
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = player.playerId
        return buildJsonObject {
            put("playerId", player.playerId); put("token", token); put("bagBox", 0); put("region", 0)
            put("avatar", ""); put("tag", "")
        }
    }

    private fun bind(player: Player, body: JsonObject): JsonElement {
        val method = body.int("loginMethod")
        val uid = body.string("uid")
        val owner = routes["$method:$uid"]
        if (owner != null && owner != player.playerId) throw Fail(409, "account is bound to another player")
        player.bindings.put(method, uid)?.let { routes.remove("$method:$it") }
        routes["$method:$uid"] = player.playerId
        return buildJsonObject { put("playerId", player.playerId) }
    }

    private fun unBind(player: Player, body: JsonObject): JsonElement {
        val method = body.int("loginMethod")
        val uid = player.bindings.remove(method) ?: throw Fail(404, "no account bound for that login method")
        routes.remove("$method:$uid")
        return buildJsonObject { put("playerId", player.playerId) }
    }

    private fun archive(ex: HttpExchange, body: JsonObject?): JsonElement {
        val caller = player(ex)
        val playerId = body?.string("playerId") ?: query(ex)["playerId"] ?: throw Fail(400, "playerId is required")
        val player = players[playerId] ?: throw Fail(404, "player not found")
        if (player !== caller) throw Fail(403, "token does not belong to the player")
        if (body != null) {
            player.archive = body.string("archive")
            player.accountOverview = body["accountOverview"]
            return buildJsonObject { put("playerId", playerId) }
        }
        return buildJsonObject {
            put("playerId", playerId)
            put("archive", player.archive ?: "")
            player.accountOverview?.let { put("accountOverview", it) }
        }
    }

    private fun notice(channel: Int?): JsonElement {
        val items = notices[channel ?: throw Fail(400, "channel is required")]
            ?: throw Fail(404, "no notice for channel $channel")
        return buildJsonObject { put("Items", buildJsonArray { items.forEach { add(it) } }) }
    }
}
