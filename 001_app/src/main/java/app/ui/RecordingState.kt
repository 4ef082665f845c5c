/*
 * Holds one app-wide recording flag, written via setRecording and observed read-only through
 * recording.
 */
package app.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Global recording state flow. */
object RecordingState {
    private val _recording = MutableStateFlow(false)
    val recording = _recording.asStateFlow()
    fun setRecording(value: Boolean) { _recording.value = value }
}
