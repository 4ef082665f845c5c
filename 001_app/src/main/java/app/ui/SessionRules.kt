/*
 * Pure rules for a recording session: how long it may run, when to warn or stop as time runs out,
 * how errors are classed and which features an account may use. None holds state; each takes plain
 * values or a RecordState and returns a decision or a new copy. Account data enters through
 * withUserAccount, which stores credits, feature costs and the session cap, and
 * applyAccountEntitlements, which turns off what the plan lacks; computeRateLimit and
 * chooseOutputMode then read the stored costs.
 */
package app.ui

import ai.garvozo.auth.UserAccountDto
import kotlin.math.min

/**
 * Caps a requested length at elapsed time plus the extra hours and at the plan cap; e.g. elapsed
 * 30, extra 2 h, cap 120 gives min(150, 120) = 120, while a null cap means no cap.
 */
internal fun clampSessionMinutes(
    minutes: Int?,
    elapsedMinutes: Int,
    extraHours: Int?,
    capMinutes: Int?,
    isUnlimited: Boolean,
    applyCap: Boolean,
): Int? {
    if (minutes == null) return null
    // Each early return hands back the requested minutes unchanged: cap not applied, unlimited
    // credits, or no extra hours to measure from.
    if (!applyCap) return minutes
    if (isUnlimited) return minutes
    if (extraHours == null) return minutes
    return min(elapsedMinutes + extraHours * 60, capMinutes ?: Int.MAX_VALUE).coerceAtLeast(0)
}

/**
 * Checks run in order: stop at zero or below unless exempt, then the urgent mark at 120, then the
 * mark at 300. A dismissed urgent warning falls through, so remaining 90 with only that one
 * dismissed shows the five-minute warning.
 */
internal fun resolveLimitWarning(
    remaining: Int?,
    fiveMinuteDismissed: Boolean,
    twoMinuteDismissed: Boolean,
    exemptFromStop: Boolean,
): BalanceWarningDecision {
    if (remaining == null) return BalanceWarningDecision()
    if (remaining <= 0) {
        return BalanceWarningDecision(shouldStop = !exemptFromStop)
    }
    if (remaining <= 120 && !twoMinuteDismissed) {
        return BalanceWarningDecision(showTwoMinutesUrgentWarning = true)
    }
    if (remaining <= 300 && !fiveMinuteDismissed) {
        return BalanceWarningDecision(showFiveMinutesWarning = true)
    }
    return BalanceWarningDecision()
}

/**
 * A used amount equal to the cap already counts as the plan cap; with no cap, any limit is put
 * down to credits.
 */
internal fun resolveCapReason(used: Int?, cap: Int?): LimitReason? {
    if (used == null) return null
    return if (cap != null && used >= cap) LimitReason.PLAN_SESSION_CAP else LimitReason.CREDITS
}

/** True when [count] credits cover [threshold], or always with unlimited credits. */
internal fun meetsThreshold(count: Int, threshold: Int, unlimited: Boolean): Boolean =
    unlimited || count >= threshold

internal fun Boolean.negate(): Boolean = !this

/**
 * Order matters: the two quota messages win over everything, and a closed socket after
 * auto-finalize is suppressed before the Local check; only a non-recoverable Cloud error ends as
 * FATAL.
 */
internal fun mapErrorKind(
    message: String,
    location: ProcessingLocation,
    isRecoverable: Boolean,
    autoFinalized: Boolean,
): ErrorKind2 {
    return when {
        message == "QUOTA_EXCEEDED" -> ErrorKind2.QUOTA_EXCEEDED
        message == "MAX_CONCURRENT_SESSIONS" -> ErrorKind2.MAX_CONCURRENT_SESSIONS
        autoFinalized && message == "WebSocket closed" -> ErrorKind2.SUPPRESS_AUTO_FINALIZED
        location == ProcessingLocation.Local -> ErrorKind2.NON_FATAL
        isRecoverable -> ErrorKind2.NON_FATAL
        else -> ErrorKind2.FATAL
    }
}

/**
 * Returns the signed-in user's display name, or null when the state is not Authenticated or any
 * link is null.
 */
internal fun extractMessage(state: AuthState) =
    (state as? AuthState.Authenticated)?.session?.user?.displayName

internal fun RecordState.withDefaults() = copy(
    transcriptionMode = ProcessingLocation.Local,
    realtimeEnabled = false,
    keywordSearchEnabled = false,
    summaryEnabled = false,
    partialSummariesEnabled = false,
    isPremium = false,
    cloudEnabled = false,
    isAccountLoaded = true,
    isAccountVerified = true,
)

/**
 * Cloud-only features survive only with cloud access, but summary is gated on a paid plan, so a
 * paid account without cloud keeps it; isAccountVerified is left as it was.
 */
internal fun RecordState.applyAccountEntitlements(dto: UserAccountDto): RecordState {
    val paid = dto.plan != PlanTier.FREE
    val cloudAccess = dto.entitlements.cloudAccess
    return copy(
        transcriptionMode = if (cloudAccess) transcriptionMode else ProcessingLocation.Local,
        realtimeEnabled = if (cloudAccess) realtimeEnabled else false,
        keywordSearchEnabled = if (cloudAccess) keywordSearchEnabled else false,
        summaryEnabled = if (paid) summaryEnabled else false,
        partialSummariesEnabled = if (cloudAccess) partialSummariesEnabled else false,
        isPremium = paid,
        cloudEnabled = cloudAccess,
        isAccountLoaded = true,
    )
}

/**
 * noticeOnly wins, so SwitchToCloud is offered only when cloud is available and noticeOnly is
 * false.
 */
internal fun pickUpgradePrompt(cloudAvailable: Boolean, noticeOnly: Boolean): WarningAction {
    if (noticeOnly) return WarningAction.NoticeOnly
    return if (cloudAvailable) WarningAction.SwitchToCloud else WarningAction.NoticeOnly
}

internal fun allowsCloudMode(restricted: Boolean, location: ProcessingLocation): Boolean =
    !restricted || location == ProcessingLocation.Cloud

internal fun isCloudBlocked(location: ProcessingLocation, cloudAllowed: Boolean): Boolean =
    location != ProcessingLocation.Local && !cloudAllowed

/**
 * The threshold leaves out the summary base; e.g. Cloud realtime with no listed costs gives 13, so
 * 13 credits pick SUMMARY and 12 do not, unless credits are unlimited.
 */
internal fun chooseOutputMode(state: RecordState, count: Int): OutputMode {
    if (!state.summaryEnabled) return OutputMode.TRANSCRIPTION
    val rate = computeRateLimit(state.copy(summaryEnabled = false))
    return if (meetsThreshold(count, rate, state.isUnlimitedCredits)) OutputMode.SUMMARY else OutputMode.TRANSCRIPTION
}

// Built-in per-minute costs apply when the account lists no price for a feature.
internal fun computeRateLimit(state: RecordState): Int {
    val rate = when {
        state.transcriptionMode == ProcessingLocation.Cloud && state.realtimeEnabled ->
            state.featureCosts["STREAM_PER_MINUTE"] ?: 13
        state.transcriptionMode == ProcessingLocation.Cloud ->
            state.featureCosts["BATCH_PER_MINUTE"] ?: 8
        else -> 0
    }
    // With no listed costs, Cloud realtime plus summary gives 13 + 16 = 29.
    val sum = if (state.summaryEnabled) (state.featureCosts["FULL_SUMMARY_BASE"] ?: 16) else 0
    return rate + sum
}

internal fun RecordState.withUserAccount(dto: UserAccountDto): RecordState {
    return mergeAccountData(dto)
}

private fun RecordState.mergeAccountData(dto: UserAccountDto): RecordState {
    val credits = dto.credits
    val session = dto.estimates
    // A non-positive cap means the plan sets no session cap.
    val cap = dto.entitlements.sessionCapMinutes.takeIf { it > 0 }
    // A feature listed twice keeps its last cost; the cap becomes seconds, so 90 minutes gives
    // 5400.
    return copy(
        creditsAvailable = credits.remaining,
        creditsLimit = credits.total,
        creditsConsumed = credits.used,
        isUnlimitedCredits = credits.unlimited,
        featureCosts = dto.featureCosts.associate { it.feature to it.cost },
        planMaxSessionSeconds = cap?.let { it * 60 },
        streamEstimateMinutes = session.realtime,
        batchEstimateMinutes = session.batch,
        docsEstimateRemaining = session.docs,
        summariesEstimateRemaining = session.summaries,
    )
}

/** A channel streams live in Cloud mode unless its audio is uploaded when the recording ends. */
internal fun shouldStreamLive(location: ProcessingLocation, uploadAtEnd: Boolean): Boolean =
    location == ProcessingLocation.Cloud && !uploadAtEnd

/**
 * System-audio gap warning: the system track has not grown for [minSec] ticks while the mic (when
 * used) still has. Outside Windows a track that never delivered a byte is a failed capture, which
 * the capture-death path reports instead.
 */
internal fun canStart(
    isWindows: Boolean,
    warned: Boolean,
    needsSystem: Boolean,
    needsMic: Boolean,
    systemBytes: Long,
    systemStallTicks: Int,
    micStallTicks: Int,
    minSec: Int,
): Boolean =
    !warned && needsSystem && (isWindows || systemBytes > 0) &&
        systemStallTicks >= minSec && (!needsMic || micStallTicks < minSec)

/**
 * Silent-recording warning: no track in use has had audio above the noise floor for [minSec]
 * ticks; not after the system-audio gap warning.
 */
internal fun shouldSkip(
    silentWarned: Boolean,
    gapWarned: Boolean,
    needsMic: Boolean,
    needsSystem: Boolean,
    micSilentTicks: Int,
    systemSilentTicks: Int,
    minSec: Int,
): Boolean =
    !silentWarned && !gapWarned && (needsMic || needsSystem) &&
        (!needsMic || micSilentTicks >= minSec) && (!needsSystem || systemSilentTicks >= minSec)

/** Bytes captured and the time of the last audio of each channel in use, for the stop event. */
internal fun buildAudioStats(
    hasMic: Boolean,
    micBytes: Long,
    micLastAudioMs: Long,
    hasSystem: Boolean,
    systemBytes: Long,
    systemLastAudioMs: Long,
): Map<String, Any?> = buildMap {
    // Keys for an unused channel are left out, not set to zero.
    if (hasMic) {
        put("mic_bytes_captured", micBytes)
        put("mic_last_audio_ms", micLastAudioMs)
    }
    if (hasSystem) {
        put("system_bytes_captured", systemBytes)
        put("system_last_audio_ms", systemLastAudioMs)
    }
}
