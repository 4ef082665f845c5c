/*
 * Immutable record of one audio-processing job for a session, holding its files, status, progress,
 * error, model and summary options, and queue flags.
 */
package app.ui

import java.io.File

/**
 * Defaults are computed only at construction: audioFiles becomes listOf(audioFile) and enqueuedAt
 * the current time. copy() keeps the existing values, so changing audioFile or wantSummary leaves
 * audioFiles and triggerSummaryAfter as they were.
 */
data class ProcessingJob(
    val sessionId: String,
    val audioFile: File,
    val audioFiles: List<File> = listOf(audioFile),
    val status: JobStatus,
    val wantSummary: Boolean = true,
    val error: String? = null,
    val progress: Int = 0,
    val modelId: String? = null,
    val summaryLanguage: String? = null,
    val enqueuedAt: Long = System.currentTimeMillis(),
    val isSlow: Boolean = false,
    val appendOnly: Boolean = false,
    // По умолчанию совпадает с wantSummary.
    val triggerSummaryAfter: Boolean = wantSummary,
    val systemUploadAtEnd: Boolean = false,
    val localOnly: Boolean = false,
)
