/*
 * Accumulates per-stage processing times from file results into an immutable total, and each add
 * returns a new value.
 */
package app.ui

import ai.garvozo.feature.record.service.WhisperRustService.FileProcessResult

/** Accumulated per-stage timings. */
data class StageTimings(
    val vadMs: Long = 0L,
    val whisperMs: Long = 0L,
    val diarizationMs: Long = 0L,
    val modelLoadMs: Long = 0L,
    val audioDurationMs: Long = 0L,
    val anyGpu: Boolean = false,
) {
    /**
     * Stage times add up, but audio duration keeps the longest single result, and anyGpu stays
     * true once any result used the GPU.
     */
    fun add(r: FileProcessResult): StageTimings = StageTimings(
        vadMs = vadMs + r.vadMs,
        whisperMs = whisperMs + r.whisperMs,
        diarizationMs = diarizationMs + r.diarizationMs,
        modelLoadMs = modelLoadMs + r.modelLoadMs,
        audioDurationMs = maxOf(audioDurationMs, r.audioDurationMs),
        anyGpu = anyGpu || r.isGpu,
    )
}
