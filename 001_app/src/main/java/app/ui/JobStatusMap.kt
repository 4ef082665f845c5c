package app.ui

/** Компактная карта статусов для телеметрии. */
internal fun buildStatusMap(
    activeCount: Int,
    isRecording: Boolean,
    transcriptionMode: String?,
    realtime: Boolean,
    jobStatusesList: List<String>,
): Map<String, Any?> =
    mapOf(
        "active_job_count" to activeCount,
        "is_recording" to isRecording,
        "transcription_mode" to transcriptionMode,
        "realtime_enabled" to realtime,
        "job_statuses" to jobStatusesList.sorted().joinToString(",").ifEmpty { null },
    )
