// Stand-in for the app's server (the Garvozo backend), for running the app and its tests on this
// machine. It listens on 127.0.0.1 only and keeps everything in memory. Start it with `main`
// (port from -Dgarvozo.stub.port / GARVOZO_STUB_PORT, default 8765) or from a test with start(0).
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.request.path
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import java.time.Instant

/** The running stand-in: its port, and the calls a test may make directly (never over HTTP). */
class StubServer internal constructor(
    private val server: EmbeddedServer<*, *>,
    val port: Int,
    internal val state: StubState,
) {
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Puts the account of [email] on [plan] (FREE, LITE or PRO) and refills its credits. */
    fun setPlan(email: String, plan: String) = state.setPlan(email, plan)

    /** Sets the credit balance of [email]'s account. */
    fun setCredits(email: String, balance: Int) = synchronized(state) { state.userByEmail(email).balance = balance }

    /** The last one-time code issued for [email] (also written to stdout). */
    fun lastOtp(email: String): String? = synchronized(state) { state.otps[email.lowercase()]?.first }

    /** Makes every access token of [email] expired, so the next call gets 401. */
    fun expireAccessTokens(email: String) = synchronized(state) {
        state.accessTokens.values.filter { it.email == email.lowercase() }.forEach { it.expiresAt = 0 }
    }

    /** Publishes a release for the update check; versions below the bounds are forced / urged. */
    fun setLatestRelease(version: String?, forceBelow: String? = null, recommendBelow: String? = null) =
        synchronized(state) { state.release = version?.let { Release(it, forceBelow, recommendBelow) } }

    fun stop() = server.stop(200, 1000)
}

/** Starts the stand-in on 127.0.0.1:[port] (0 = any free port) and returns it once it listens. */
fun start(port: Int = configuredPort()): StubServer {
    val state = StubState()
    val server = embeddedServer(CIO, port = port, host = "127.0.0.1") {
        install(WebSockets)
        // The capture websocket answers 401 before the upgrade when the token is missing or expired.
        intercept(ApplicationCallPipeline.Plugins) {
            if (call.request.path() == "/capture" && synchronized(state) { state.userFor(call) } == null) {
                call.fail(HttpStatusCode.Unauthorized, "unauthorized", "Missing or expired access token")
                finish()
            }
        }
        routing {
            accountRoutes(state)
            sessionRoutes(state)
            contentRoutes(state)
        }
    }
    server.start(wait = false)
    val actual = runBlocking { server.engine.resolvedConnectors().first().port }
    return StubServer(server, actual, state)
}

fun configuredPort(): Int =
    (System.getProperty("garvozo.stub.port") ?: System.getenv("GARVOZO_STUB_PORT"))?.toIntOrNull() ?: 8765

fun main() {
    val stub = start()
    log("stand-in server listening on ${stub.baseUrl} (websocket ws://127.0.0.1:${stub.port}/capture)")
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    Thread.currentThread().join()
}

internal fun log(msg: String) = println("[stub ${Instant.now()}] $msg")

// ---- JSON helpers shared by the route files ----

internal val json = Json { ignoreUnknownKeys = true; isLenient = true }

/** Turns maps, lists and plain values into JSON. */
internal fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to js(it.value) })
    is Iterable<*> -> JsonArray(v.map { js(it) })
    else -> JsonPrimitive(v.toString())
}

internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = js(mapOf(*pairs)) as JsonObject

internal suspend fun ApplicationCall.send(body: Any?, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText(js(body).toString(), ContentType.Application.Json, status)

/** The error body the clients read: `error` (AuthClient, InternalErrorResponse), `code` (billing), `message`. */
internal suspend fun ApplicationCall.fail(status: HttpStatusCode, code: String, message: String = code) =
    send(obj("error" to code, "code" to code, "message" to message), status)

internal suspend fun ApplicationCall.bodyObject(): JsonObject =
    runCatching { json.parseToJsonElement(receiveText()) as? JsonObject }.getOrNull() ?: JsonObject(emptyMap())

/** First present key among [keys] (the clients' camelCase or the snake_case form). */
internal fun JsonObject.str(vararg keys: String): String? =
    keys.firstNotNullOfOrNull { (this[it] as? JsonPrimitive)?.contentOrNull }

internal fun JsonObject.long(vararg keys: String): Long? =
    keys.firstNotNullOfOrNull { (this[it] as? JsonPrimitive)?.let { p -> p.longOrNull ?: p.contentOrNull?.toDoubleOrNull()?.toLong() } }

internal fun JsonObject.bool(vararg keys: String): Boolean? =
    keys.firstNotNullOfOrNull { (this[it] as? JsonPrimitive)?.booleanOrNull }
