// Stand-in for the app's server: sign-in (OTP, OAuth with PKCE, refresh, logout), the account and
// plan catalog, billing (answers unpaid), telemetry, analytics events, the update check and the Whisper model files.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveStream
import io.ktor.server.response.header
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import java.net.URI
import java.net.URLEncoder
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.zip.GZIPInputStream
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

/** snake_case twin of a camelCase key (accessToken -> access_token). */
private fun snake(k: String) = k.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()

/** Token responses carry each key in both spellings, so either form of the app's DTO decodes it. */
private fun bothSpellings(m: Map<String, Any?>): Map<String, Any?> = buildMap {
    for ((k, v) in m) {
        val value = if (v is Map<*, *>) bothSpellings(v.mapKeys { it.key.toString() }) else v
        put(k, value); put(snake(k), value)
    }
}

private fun StubState.tokenResponse(email: String, provider: String): Map<String, Any?> {
    val (access, refresh) = issue(email, provider)
    val u = userByEmail(email)
    return bothSpellings(mapOf(
        "accessToken" to access.value, "refreshToken" to refresh.value, "tokenType" to "Bearer",
        "expiresIn" to tokenTtlSeconds,
        "user" to mapOf("id" to u.id, "email" to u.email, "displayName" to u.email.substringBefore('@'),
            "provider" to provider, "hasVaultKeys" to false, "authMethods" to listOf(provider), "tenant" to null,
            "createdAt" to u.cycleStart.toString(), "avatarUrl" to null, "aud" to "authenticated"),
    ))
}

private fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)
private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

/** Deterministic bytes for a generated file: a SHA-256 chain seeded with [seed]. */
internal fun generatedFile(seed: String, size: Int): ByteArray {
    val out = ByteArray(size)
    var block = sha256(seed.toByteArray())
    var i = 0
    while (i < size) {
        val n = minOf(block.size, size - i)
        System.arraycopy(block, 0, out, i, n)
        i += n
        block = sha256(block)
    }
    return out
}

internal fun Route.accountRoutes(state: StubState) {
    // ---- auth ----
    post("/auth/otp/request") {
        val body = call.bodyObject()
        val email = body.str("email")?.trim()?.lowercase()
        if (email == null || !EMAIL.matches(email)) return@post call.fail(HttpStatusCode.BadRequest, "invalid_email")
        val code = state.newOtp()
        synchronized(state) { state.otps[email] = code to Instant.now().plusSeconds(600).epochSecond }
        log("one-time code for $email: $code")
        call.send(obj("sent" to true, "expiresIn" to 600, "expires_in" to 600))
    }
    post("/auth/otp/verify") {
        val body = call.bodyObject()
        val email = body.str("email")?.trim()?.lowercase().orEmpty()
        val code = body.str("code", "token", "otp")?.trim()
        val ok = synchronized(state) {
            val pending = state.otps[email]
            (pending != null && pending.first == code && pending.second > Instant.now().epochSecond)
                .also { if (it) state.otps.remove(email) }
        }
        if (!ok) return@post call.fail(HttpStatusCode.BadRequest, "otp_invalid", "The code is wrong or expired")
        call.send(synchronized(state) { state.tokenResponse(email, "email") })
    }
    get("/auth/authorize") {
        val q = call.request.queryParameters
        val redirect = q["redirect"] ?: q["redirect_uri"]
        val challenge = q["code_challenge"]
        val host = runCatching { URI(redirect!!) }.getOrNull()
        if (host == null || host.scheme != "http" || host.host !in setOf("127.0.0.1", "localhost", "[::1]"))
            return@get call.fail(HttpStatusCode.BadRequest, "invalid_redirect", "redirect must be a loopback http URL")
        // A missing code_challenge_method is read as S256 here, whereas standard PKCE treats a
        // missing method as plain.
        if (challenge.isNullOrBlank() || (q["code_challenge_method"] ?: "S256") != "S256")
            return@get call.fail(HttpStatusCode.BadRequest, "invalid_request", "PKCE S256 challenge required")
        val provider = q["provider"] ?: "google"
        // Consent is granted at once, for an identity named after the provider (or a given login_hint).
        val email = (q["login_hint"]?.takeIf { EMAIL.matches(it) } ?: "$provider.user@$provider.example").lowercase()
        val code = state.randomToken(24)
        synchronized(state) { state.authCodes[code] = AuthCode(email, provider, challenge, redirect!!) }
        val enc = { s: String -> URLEncoder.encode(s, Charsets.UTF_8) }
        val sep = if (redirect!!.contains('?')) "&" else "?"
        call.respondRedirect("$redirect${sep}code=${enc(code)}" + (q["state"]?.let { "&state=${enc(it)}" } ?: ""))
    }
    post("/auth/token") {
        val body = call.bodyObject()
        when (body.str("grantType", "grant_type")) {
            "authorization_code" -> {
                val verifier = body.str("codeVerifier", "code_verifier").orEmpty()
                val response = synchronized(state) {
                    // The redirect stored with the code is never compared with one sent in this
                    // request, unlike standard OAuth, where the token request must repeat the same
                    // redirect_uri.
                    val pending = state.authCodes.remove(body.str("code").orEmpty())
                    val expected = Base64.getUrlEncoder().withoutPadding().encodeToString(sha256(verifier.toByteArray(Charsets.US_ASCII)))
                    if (pending == null || pending.challenge != expected) null else state.tokenResponse(pending.email, pending.provider)
                }
                if (response == null) call.fail(HttpStatusCode.BadRequest, "invalid_grant", "Unknown code or PKCE verifier mismatch")
                else call.send(response)
            }
            "refresh_token" -> {
                val response = synchronized(state) {
                    // Rotation: the presented refresh token is spent whatever happens next.
                    val old = state.refreshTokens.remove(body.str("refreshToken", "refresh_token").orEmpty())
                    if (old == null || old.expiresAt <= Instant.now().epochSecond) null else state.tokenResponse(old.email, old.provider)
                }
                if (response == null) call.fail(HttpStatusCode.BadRequest, "invalid_grant", "Unknown or spent refresh token")
                else call.send(response)
            }
            else -> call.fail(HttpStatusCode.BadRequest, "unsupported_grant_type")
        }
    }
    post("/auth/logout") {
        val body = call.bodyObject()
        synchronized(state) {
            body.str("refreshToken", "refresh_token")?.let { state.refreshTokens.remove(it) }
            call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()?.let { state.accessTokens.remove(it) }
        }
        call.send(obj("ok" to true))
    }

    // ---- account and plans ----
    get("/account/me") { state.authed(call) { u -> call.send(synchronized(state) { accountJson(u) }) } }
    get("/plans") { call.send(mapOf("plans" to PLANS.map { planJson(it) })) }

    // ---- billing: answers unpaid; nothing here changes an account ----
    get("/billing/portal") { state.authed(call) { call.fail(HttpStatusCode.NotFound, "no_billing_account", "No billing account") } }
    post("/billing/checkout") {
        state.authed(call) { u ->
            if (u.plan != "FREE") call.fail(HttpStatusCode.Conflict, "subscription_already_active")
            else call.fail(HttpStatusCode.ServiceUnavailable, "billing_unavailable", "Payments are not taken here")
        }
    }
    post("/billing/validate-discount") {
        state.authed(call) { call.send(obj("valid" to false, "errorCode" to "invalid_code", "code" to call.bodyObject().str("code"))) }
    }
    val changePlan: suspend io.ktor.server.routing.RoutingContext.() -> Unit = {
        state.authed(call) { u ->
            val target = call.bodyObject().str("planType")
            val code = when {
                target == u.plan -> "same_as_current_plan"
                u.plan == "FREE" -> "no_active_subscription"
                else -> "subscription_not_billable"
            }
            call.fail(HttpStatusCode.BadRequest, code)
        }
    }
    post("/billing/change-plan", changePlan)
    post("/billing/change-plan/preview", changePlan)
    get("/billing/trial/offer") { call.send(obj("available" to false, "days" to 7, "plan" to "PRO", "planName" to "Pro")) }
    post("/billing/trial/activate") { state.authed(call) { call.fail(HttpStatusCode.Forbidden, "trial_unavailable") } }
    post("/billing/cancel") {
        state.authed(call) { u ->
            call.fail(HttpStatusCode.BadRequest, if (u.plan == "FREE") "no_active_subscription" else "subscription_not_billable")
        }
    }
    post("/billing/cancel/revert") { state.authed(call) { call.fail(HttpStatusCode.NotFound, "nothing_to_revert") } }
    delete("/billing/pending-change") { state.authed(call) { call.fail(HttpStatusCode.NotFound, "no_pending_change") } }

    // ---- telemetry ----
    post("/telemetry/device") {
        state.authed(call) { u ->
            val body = call.bodyObject()
            synchronized(state) { u.telemetry += mapOf("kind" to "device", "body" to body) }
            call.send(obj("ok" to true))
        }
    }
    patch("/telemetry/sessions/{id}/local") {
        state.authed(call) { u ->
            val body = call.bodyObject()
            synchronized(state) { u.telemetry += mapOf("kind" to "session", "sessionId" to call.parameters["id"], "body" to body) }
            call.send(obj("ok" to true))
        }
    }

    // ---- analytics: PostHog's capture endpoint (Analytics posts here when its host points at the stand-in) ----
    post("/batch") {
        val raw = call.receiveStream().readBytes()
        val text = if (call.request.headers["Content-Encoding"] == "gzip") GZIPInputStream(raw.inputStream()).readBytes() else raw
        val events = (runCatching { json.parseToJsonElement(text.decodeToString()) }.getOrNull() as? JsonObject)?.get("batch") as? JsonArray
        synchronized(state) { events?.forEach { e -> state.analyticsEvents += (e as JsonObject) } }
        call.send(obj("status" to 1))
    }

    // ---- update check: the newest release is the one a test published, else the caller's own version ----
    get("/updates/latest") {
        val current = call.request.headers["X-Garvozo-App-Version"] ?: call.request.queryParameters["version"] ?: "0.0.0"
        val r = synchronized(state) { state.release }
        val version = r?.version ?: current
        val base = "http://127.0.0.1:${call.request.local.localPort}"
        val latest = mapOf("version" to version, "downloadUrl" to "$base/updates/download/$version",
            "sha256" to hex(sha256(generatedFile("release-$version", 64 * 1024))),
            "notesEn" to "Release $version (current $current)", "notesPt" to "Versão $version (atual $current)",
            "url" to "$base/updates/download/$version", "releaseUrl" to "$base/updates/download/$version")
        val policy = mapOf("forceBelow" to (r?.forceBelow ?: "0.0.0"), "recommendBelow" to r?.recommendBelow,
            "messageEn" to r?.forceBelow?.let { "Versions below $it are no longer supported" },
            "messagePt" to r?.forceBelow?.let { "Versões abaixo de $it não são mais suportadas" })
        call.send(mapOf("latest" to latest, "policy" to policy))
    }
    get("/updates/download/{version}") {
        call.respondBytes(generatedFile("release-${call.parameters["version"]}", 64 * 1024), ContentType.Application.OctetStream)
    }

    // ---- Whisper model files: small generated files, the same bytes for the same name ----
    get("/models/{name}") {
        val name = call.parameters["name"]!!
        val bytes = generatedFile("model-$name", 256 * 1024)
        call.response.header("X-Checksum-Sha256", hex(sha256(bytes)))
        call.respondBytes(bytes, ContentType.Application.OctetStream)
    }
}
