// Stand-in for the app's server: the in-memory state (accounts, tokens, per-user data, credits).
package stubs.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

/** Per-plan limits (the values the account and /plans report). */
internal data class PlanDef(val type: String, val displayName: String, val creditsPerCycle: Int,
                            val maxSessionSeconds: Int, val maxConcurrentSessions: Int, val priceUsdCents: Int)

internal val PLANS = listOf(
    PlanDef("FREE", "Free", 60, 30 * 60, 1, 0),
    PlanDef("LITE", "Lite", 600, 2 * 3600, 1, 900),
    PlanDef("PRO", "Pro", 2000, 4 * 3600, 2, 1900),
)

/** Credit costs under the names and defaults of the app's rules (SessionRules, RecordingViewModel.4). */
internal val COSTS = linkedMapOf(
    "STREAM_PER_MINUTE" to 13, "BATCH_PER_MINUTE" to 8, "FULL_SUMMARY_BASE" to 16,
    "PARTIAL_SUMMARY" to 4, "CHAT_MESSAGE" to 6,
)

internal class Token(val value: String, val email: String, var expiresAt: Long, val provider: String = "email")
internal class AuthCode(val email: String, val provider: String, val challenge: String, val redirect: String)
internal class Release(val version: String, val forceBelow: String?, val recommendBelow: String?)

internal class Segment(val speakerId: Int, val text: String, val startTimeMs: Long, val endTimeMs: Long)

internal class Session(val id: String, val createdAt: Instant) {
    var status = "RECORDING"
    var mode = "TRANSCRIPT_ONLY"
    var title: String? = null
    var language: String? = null
    var detectedLanguage: String? = null
    /** The locale of the app that recorded it, for a session that names no language. */
    var locale: String? = null
    var workspaceId: String? = null
    var startedAt: Instant = createdAt
    var endedAt: Instant? = null
    var completedAt: Instant? = null
    var error: String? = null
    var localSourceId: String? = null
    val segments = mutableListOf<Segment>()
    val speakerNames = linkedMapOf<String, String>()
    val keywords = mutableSetOf<String>()
    val partials = mutableListOf<Map<String, Any?>>()
    var summary: Map<String, Any?>? = null
    val openSockets = mutableSetOf<String>()
    var audioMs = 0L
}

internal class Doc(val id: String, val sessionId: String, val type: String, var title: String, var content: String,
                   val language: String?, val createdAt: Instant)

internal class User(val email: String) {
    val id: String = UUID.randomUUID().toString()
    var plan = "FREE"
    var balance = PLANS[0].creditsPerCycle
    var used = 0
    val cycleStart: Instant = Instant.now()
    val sessions = linkedMapOf<String, Session>()
    val workspaces = linkedMapOf<String, MutableMap<String, Any?>>()
    val keywordLists = linkedMapOf<String, Pair<String, LinkedHashMap<String, String>>>() // id -> (name, kwId -> value)
    val documents = linkedMapOf<String, Doc>()
    val chats = linkedMapOf<String, MutableList<Map<String, Any?>>>()
    val telemetry = mutableListOf<Map<String, Any?>>()
    /** The locale the user's app last sent (the first tag of its Accept-Language). */
    var locale: String? = null

    val planDef get() = PLANS.first { it.type == plan }

    init {
        val wsId = UUID.randomUUID().toString()
        workspaces[wsId] = mutableMapOf("id" to wsId, "name" to "Personal", "color" to "#4F46E5",
            "colorHex" to "#4F46E5", "isDefault" to true, "createdAt" to cycleStart.toString())
    }

    fun session(id: String): Session = sessions.getOrPut(id) {
        Session(id, Instant.now()).also { it.workspaceId = workspaces.values.first { w -> w["isDefault"] == true }["id"] as String; it.locale = locale }
    }
}

internal class StubState {
    private val random = SecureRandom()
    val users = mutableMapOf<String, User>()
    val accessTokens = mutableMapOf<String, Token>()
    val refreshTokens = mutableMapOf<String, Token>()
    val otps = mutableMapOf<String, Pair<String, Long>>()
    val authCodes = mutableMapOf<String, AuthCode>()
    var release: Release? = null
    /** Analytics events received on /batch (PostHog's capture endpoint), oldest first. */
    val analyticsEvents = mutableListOf<Map<String, Any?>>()
    var partialSummaryIntervalSeconds = 900L
    val tokenTtlSeconds = 3600L

    fun userByEmail(email: String): User = users.getOrPut(email.lowercase()) { User(email.lowercase()) }

    fun setPlan(email: String, plan: String) = synchronized(this) {
        val u = userByEmail(email)
        u.plan = PLANS.first { it.type == plan.uppercase() }.type
        u.balance = u.planDef.creditsPerCycle
    }

    fun randomToken(bytes: Int = 32): String {
        val b = ByteArray(bytes).also { random.nextBytes(it) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b)
    }

    fun newOtp(): String = (random.nextInt(900_000) + 100_000).toString()

    /** Issues a new access/refresh pair for [email]. */
    fun issue(email: String, provider: String): Pair<Token, Token> {
        val now = Instant.now().epochSecond
        val access = Token(randomToken(), email, now + tokenTtlSeconds, provider)
        val refresh = Token(randomToken(), email, now + 30 * 24 * 3600, provider)
        accessTokens[access.value] = access
        refreshTokens[refresh.value] = refresh
        return access to refresh
    }

    /** The user behind a live `Authorization: Bearer` token, or null. */
    fun userFor(call: ApplicationCall): User? {
        val header = call.request.headers["Authorization"] ?: return null
        val value = header.removePrefix("Bearer ").trim()
        val token = accessTokens[value] ?: return null
        if (token.expiresAt <= Instant.now().epochSecond) return null
        return userByEmail(token.email)
    }
}

/** Runs [block] for the signed-in user, or answers 401. */
internal suspend fun StubState.authed(call: ApplicationCall, block: suspend (User) -> Unit) {
    val user = synchronized(this) {
        userFor(call)?.also { u -> call.request.headers["Accept-Language"]?.substringBefore(',')?.substringBefore(';')?.trim()?.ifEmpty { null }?.let { u.locale = it } }
    }
    if (user == null) call.fail(HttpStatusCode.Unauthorized, "unauthorized", "Missing or expired access token")
    else block(user)
}

/** Takes [cost] credits from [user]; false (nothing taken) when the balance is too low. */
internal fun StubState.charge(user: User, cost: Int): Boolean = synchronized(this) {
    if (user.balance < cost) return false
    user.balance -= cost
    user.used += cost
    true
}

internal suspend fun ApplicationCall.quotaExceeded(cost: Int, user: User) =
    fail(HttpStatusCode.PaymentRequired, "insufficient_credits", "Not enough credits: $cost needed, ${user.balance} left")

/** The account as /account/me answers it (the field names the app's readers use). */
internal fun accountJson(u: User): Map<String, Any?> {
    val p = u.planDef
    val resetsAt = u.cycleStart.plus(30, ChronoUnit.DAYS).toString()
    val credits = mapOf("balance" to u.balance, "available" to u.balance, "remaining" to u.balance,
        "limit" to p.creditsPerCycle, "total" to p.creditsPerCycle, "used" to u.used, "unlimited" to false,
        "resetsAt" to resetsAt)
    val estimates = mapOf("batch" to u.balance / COSTS.getValue("BATCH_PER_MINUTE"),
        "realtime" to u.balance / COSTS.getValue("STREAM_PER_MINUTE"),
        // Documents are priced like a full summary here.
        "summaries" to u.balance / COSTS.getValue("FULL_SUMMARY_BASE"),
        "docs" to u.balance / COSTS.getValue("FULL_SUMMARY_BASE"),
        "minutesUsedToday" to u.sessions.values.filter { it.createdAt.isAfter(Instant.now().minus(1, ChronoUnit.DAYS)) }
            .sumOf { it.audioMs } / 60_000,
        "minutesRemaining" to u.balance / COSTS.getValue("STREAM_PER_MINUTE"),
        "minutesLimit" to p.creditsPerCycle / COSTS.getValue("STREAM_PER_MINUTE"),
        "minutesPerSession" to p.maxSessionSeconds / 60)
    // A free account is shown what the first paid plan's credits would buy.
    val upgrade = PLANS.first { it.type != "FREE" }.creditsPerCycle
    val upgradeEstimates = mapOf("batch" to upgrade / COSTS.getValue("BATCH_PER_MINUTE"),
        "realtime" to upgrade / COSTS.getValue("STREAM_PER_MINUTE"),
        "summaries" to upgrade / COSTS.getValue("FULL_SUMMARY_BASE"), "docs" to upgrade / COSTS.getValue("FULL_SUMMARY_BASE"))
    return mapOf(
        "userId" to u.id, "id" to u.id, "email" to u.email, "displayName" to u.email.substringBefore('@'),
        "plan" to u.plan, "entitledPlan" to u.plan, "planDefinition" to planJson(p),
        "credits" to credits, "creditMeter" to credits, "estimates" to estimates, "creditEstimates" to estimates,
        "upgradeEstimates" to if (u.plan == "FREE") upgradeEstimates else null,
        "featureCosts" to COSTS.map { (k, v) -> mapOf("feature" to k, "cost" to v) },
        "entitlements" to mapOf("cloudAccess" to true, "sessionCapMinutes" to p.maxSessionSeconds / 60),
        "subscriptionStatus" to "ACTIVE", "renewalMode" to "NONE", "expiresAt" to null, "periodEnd" to null,
        "isTrial" to false, "trialAvailable" to false, "trialEligible" to false, "trialDays" to 7,
        "trialPlanName" to "Pro", "trialPlan" to "PRO", "avatarUrl" to null, "pictureUrl" to null,
        "pendingPlan" to null, "pendingPlanEffectiveAt" to null, "pendingPlanDisplayName" to null, "pendingPlanName" to null,
    )
}

internal fun planJson(p: PlanDef) = mapOf("planType" to p.type, "displayName" to p.displayName, "name" to p.displayName,
    "creditsPerCycle" to p.creditsPerCycle, "maxSessionSeconds" to p.maxSessionSeconds,
    "maxConcurrentSessions" to p.maxConcurrentSessions, "priceUsdCents" to p.priceUsdCents, "cloudEnabled" to true)
