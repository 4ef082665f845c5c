/*
 * Keeps running per-track totals of audio length, segment counts and file bytes, built by chaining
 * add calls.
 */
package app.ui

import ai.garvozo.feature.record.service.WhisperRustService.FileProcessResult

/** Per-track telemetry. */
data class TrackTelemetry(
    val audioMs: Long = 0L,
    val engineSegments: Int = 0,
    val keptSegments: Int = 0,
    val fileBytes: Long = 0L,
) {
    /**
     * Audio durations are summed here, unlike StageTimings; engineSegments counts
     * filteredSegmentCount while keptSegments counts returned segments.
     */
    fun add(r: FileProcessResult, bytes: Long): TrackTelemetry = copy(
        audioMs = audioMs + r.audioDurationMs,
        engineSegments = engineSegments + r.filteredSegmentCount,
        keptSegments = keptSegments + r.segments.size,
        fileBytes = fileBytes + bytes,
    )
}
