package app.ui

import java.io.File

// Re-enqueues a session from its recorded audio file, preferring the system track over the mic track.
internal suspend fun retrySession(store: RecordingJobStore, sessionId: String, isStuck: Boolean, generateSummary: Boolean, localModelId: String) {
    var file: File? = null
    val filePath = AppDirs.getRecordingsDir()
    
    // Check candidates based on convention
    val systemCand = File(filePath, "session_${sessionId}_system.ogg")
    // The system track is checked first and wins whenever both files are usable.
    val micCand = File(filePath, "session_${sessionId}_mic.ogg")
    
    // Strict check: Must exist and have size > 0
    if (systemCand.exists() && systemCand.length() > 0L) {
        file = systemCand
    } else if (micCand.exists() && micCand.length() > 0L) {
        file = micCand
    }

    // This check comes before the file check, so a refused retry never enqueues even when a file
    // exists.
    if (DeviceStateHolder.cpuUnsupported.value) {
        println("[Queue] Refusing retry for $sessionId — this CPU cannot run local transcription")
        // Stuck recordings are finalized as failed; history items go back to ERROR so they can be
        // retried.
        if (isStuck) store.markFailed(sessionId, "This CPU cannot run local transcription")
        else store.historyRepository.updateStatus(sessionId, "ERROR")
        return
    }

    if (file != null) {
        println("[Queue] Retrying session $sessionId with file ${file.name} (localOnly=$isStuck)")
        // A stuck session is retried local-only.
        EnqueueSessionCoroutine.enqueueSession(store, sessionId, file, generateSummary, localModelId, preferLocalOnly = isStuck)
    } else {
        println("[Queue] Cannot retry session $sessionId: Local file missing.")
        
        if (isStuck) {
            // Missing local files -> finalize the recording as failed
            store.markFailed(sessionId, "Local file missing")
        } else {
            // History item -> set status back to ERROR
            store.historyRepository.updateStatus(sessionId, "ERROR")
        }
    }
}
