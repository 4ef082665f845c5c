/*
 * Pure helpers for session telemetry and progress. They build a flat metrics map for the mic and
 * system tracks, map a stage's progress to an overall percent, and flag runs that are slow
 * relative to their audio.
 */
package app.ui

object SessionMetrics {
    fun buildSessionMetrics(mic: TrackTelemetry?, system: TrackTelemetry?, fileErrors: List<String>): Map<String, Any?> {
        return mapOf(
            "mic_audio_sec" to mic?.audioMs?.let { it / 1000 }, "mic_engine_segments" to mic?.engineSegments,
            "mic_kept_segments" to mic?.keptSegments, "mic_file_bytes" to mic?.fileBytes,
            "system_audio_sec" to system?.audioMs?.let { it / 1000 }, "system_engine_segments" to system?.engineSegments,
            "system_kept_segments" to system?.keptSegments, "system_file_bytes" to system?.fileBytes,
            "file_error_count" to fileErrors.takeIf { it.isNotEmpty() }?.size,
            "file_error_first" to fileErrors.firstOrNull()?.let { TextTruncator.truncateMiddle(it) }
        )
    }

    fun toOverallPercent(stageProgress: Int, stage: String, diarizeActive: Boolean): Int = when {
        // While diarizing, stage progress 51..100 is rescaled to 0..100; for example, 75 gives
        // 2400/49 = 48. Without diarization, progress is doubled, so 30 becomes 60.
        stage == "diarizing" -> ((stageProgress - 51) * 100 / 49).coerceIn(0, 100)
        diarizeActive -> stageProgress.coerceIn(0, 100)
        else -> (stageProgress * 2).coerceIn(0, 100)
    }

    fun isSlowRun(elapsedMs: Long, audioMs: Long, progressPct: Int): Boolean = when {
        progressPct < 5 -> false
        elapsedMs <= 90_000 -> false
        // Compares elapsed time with the share of audio already covered. For example, with 60 s of
        // audio at 50% and 100 s elapsed, 100/30 ≈ 3.3 > 3, so the run counts as slow.
        audioMs > 0 -> elapsedMs.toDouble() / (audioMs * (progressPct / 100.0)) > 3.0
        else -> progressPct < 15 && elapsedMs > 120_000
    }
}
