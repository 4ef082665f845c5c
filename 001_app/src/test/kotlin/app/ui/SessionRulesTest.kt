package app.ui

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The credit, limit and warning rules the recording view model applies. */
class SessionRulesTest {
    private val cloud = RecordState(transcriptionMode = ProcessingLocation.Cloud, summaryEnabled = true)

    @Test
    fun startCostPicksTheRefusalMessage() {
        // 29 with realtime and the summary, 8 for the cloud batch alone, 16 for the summary alone
        // when transcription is local.
        assertEquals(29, computeRateLimit(cloud.copy(realtimeEnabled = true)))
        assertEquals(8, computeRateLimit(cloud.copy(summaryEnabled = false)))
        assertEquals(16, computeRateLimit(cloud.copy(transcriptionMode = ProcessingLocation.Local)))
        // Enough for the stream but not the summary: the "no credits for the summary" message.
        assertEquals(OutputMode.SUMMARY, chooseOutputMode(cloud.copy(realtimeEnabled = true), 20))
        // With 5 credits, the transcription-only message is chosen.
        assertEquals(OutputMode.TRANSCRIPTION, chooseOutputMode(cloud.copy(realtimeEnabled = true), 5))
        // An unlimited account meets any threshold, even at a balance of 0.
        assertTrue(meetsThreshold(0, 29, unlimited = true))
    }

    @Test
    fun balanceAndSessionLimitWarningsThenStopAtZero() {
        // 300 s left shows the five-minute warning; 120 s with the second flag set shows the
        // urgent one.
        assertTrue(resolveLimitWarning(300, false, false, false).showFiveMinutesWarning)
        assertTrue(resolveLimitWarning(120, true, false, false).showTwoMinutesUrgentWarning)
        // Once the second flag is set, 200 s no longer shows the five-minute warning.
        assertFalse(resolveLimitWarning(200, true, false, false).showFiveMinutesWarning)
        assertTrue(resolveLimitWarning(0, true, true, false).shouldStop)
        // At 0 the session stops unless the last flag is set.
        assertFalse(resolveLimitWarning(0, true, true, true).shouldStop)
        // Usage equal to the cap blames the plan cap; below the cap, credits are blamed.
        assertEquals(LimitReason.PLAN_SESSION_CAP, resolveCapReason(used = 600, cap = 600))
        assertEquals(LimitReason.CREDITS, resolveCapReason(used = 461, cap = 600))
    }

    @Test
    fun systemGapAndSilenceWarnings() {
        // System stalled 180 ticks while the mic grows: gap; not again once warned.
        assertTrue(canStart(false, false, true, true, 4096, 180, 0, 180))
        assertFalse(canStart(false, true, true, true, 4096, 180, 0, 180))
        // A system track that never delivered is a dead capture outside Windows, not a gap.
        assertFalse(canStart(false, false, true, false, 0, 180, 0, 180))
        assertTrue(canStart(true, false, true, false, 0, 180, 0, 180))
        // Silence needs every track in use quiet, and not after the gap warning.
        assertTrue(shouldSkip(false, false, true, true, 900, 900, 900))
        assertFalse(shouldSkip(false, false, true, true, 900, 10, 900))
        assertFalse(shouldSkip(false, true, true, false, 900, 0, 900))
    }

    @Test
    fun socketErrorsMapToStopOrCarryOn() {
        assertEquals(ErrorKind2.QUOTA_EXCEEDED, mapErrorKind("QUOTA_EXCEEDED", ProcessingLocation.Cloud, false, false))
        // A closed socket with the last flag set is suppressed instead of reported.
        assertEquals(ErrorKind2.SUPPRESS_AUTO_FINALIZED, mapErrorKind("WebSocket closed", ProcessingLocation.Cloud, false, true))
        // With the third flag set, an unknown error is non-fatal; without it, the same error is
        // fatal.
        assertEquals(ErrorKind2.NON_FATAL, mapErrorKind("boom", ProcessingLocation.Cloud, true, false))
        assertEquals(ErrorKind2.FATAL, mapErrorKind("boom", ProcessingLocation.Cloud, false, false))
    }
}
