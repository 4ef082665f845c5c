package ai.garvozo.auth

import kotlinx.serialization.Serializable

/**
 * The account's credit balance for the current cycle; resetsAt (ISO time) may be absent.
 */
@Serializable
data class CreditMeterDto(
    val remaining: Int,
    val total: Int,
    val used: Int,
    val unlimited: Boolean = false,
    val resetsAt: String? = null,
)

/** How much of each kind of work the remaining credits still buy. */
@Serializable
data class CreditEstimatesDto(
    val batch: Int,
    val realtime: Int,
    val docs: Int,
    val summaries: Int,
)

/** Credit price of one feature, e.g. CHAT_MESSAGE or STREAM_PER_MINUTE. */
@Serializable
data class FeatureCostDto(
    val feature: String,
    val cost: Int,
)

/**
 * What the account may use. Missing keys decode as no cloud access and no session cap (a
 * non-positive sessionCapMinutes means none).
 */
@Serializable
data class EntitlementsDto(
    val cloudAccess: Boolean = false,
    val sessionCapMinutes: Int = 0,
)
