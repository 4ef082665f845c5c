/*
 * Maps raw session status strings onto a fixed set of History row states, each bundling a
 * localized label, an icon and two flags. Callers pass the raw string to fromName, which resolves
 * it case-insensitively against statusName and falls back to ERROR, then read label and icon to
 * draw the row. terminal is public and set explicitly on every entry, while finished is private
 * and defaults to false. The entries hold no mutable state.
 */
package app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Pending
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.ui.graphics.vector.ImageVector
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.history_status_completed
import garvozo.composeapp.generated.resources.history_status_diarizing_local
import garvozo.composeapp.generated.resources.history_status_error
import garvozo.composeapp.generated.resources.history_status_generating_summary
import garvozo.composeapp.generated.resources.history_status_open
import garvozo.composeapp.generated.resources.history_status_processing
import garvozo.composeapp.generated.resources.history_status_queued
import garvozo.composeapp.generated.resources.history_status_recording
import garvozo.composeapp.generated.resources.history_status_retryable_error
import garvozo.composeapp.generated.resources.history_status_retrying
import garvozo.composeapp.generated.resources.history_status_summary_failed
import garvozo.composeapp.generated.resources.history_status_transcribing_cloud
import garvozo.composeapp.generated.resources.history_status_transcribing_local
import garvozo.composeapp.generated.resources.history_status_uploading_audio
import garvozo.composeapp.generated.resources.history_status_uploading_transcript
import org.jetbrains.compose.resources.StringResource

/**
 * Per-row lifecycle indicator on the History screen. Each entry carries its
 * status name, the localized string resource for its label and an icon.
 *
 * Status strings are matched via [fromName].
 */
enum class HistoryStatus(
    val statusName: String,
    val label: StringResource,
    val icon: ImageVector,
    val terminal: Boolean,
    private val finished: Boolean = false
) {
    /**
     * Each statusName equals its constant's own name, but fromName matches on statusName, so
     * changing the string breaks lookups even if the constant keeps its name.
     */
    OPEN("OPEN", Res.string.history_status_open, Icons.Default.Call, terminal = false),
    RECORDING(
        "RECORDING", Res.string.history_status_recording,
        Icons.Default.RadioButtonChecked, terminal = false
    ),
    /**
     * PROCESSING and RETRYING share the Sync icon, so only their labels tell them apart.
     */
    PROCESSING("PROCESSING", Res.string.history_status_processing, Icons.Default.Sync, terminal = false),
    TRANSCRIBING_LOCAL(
        "TRANSCRIBING_LOCAL", Res.string.history_status_transcribing_local,
        Icons.Default.AudioFile, terminal = true
    ),
    DIARIZING_LOCAL(
        "DIARIZING_LOCAL", Res.string.history_status_diarizing_local,
        Icons.Default.Groups, terminal = true
    ),
    /**
     * Both upload entries use CloudUpload but differ in terminal: true for the transcript upload,
     * false for the audio upload below.
     */
    UPLOADING_TRANSCRIPT(
        "UPLOADING_TRANSCRIPT", Res.string.history_status_uploading_transcript,
        Icons.Default.CloudUpload, terminal = true
    ),
    UPLOADING_AUDIO(
        "UPLOADING_AUDIO", Res.string.history_status_uploading_audio,
        Icons.Default.CloudUpload, terminal = false
    ),
    TRANSCRIBING_CLOUD(
        "TRANSCRIBING_CLOUD", Res.string.history_status_transcribing_cloud,
        Icons.Default.CloudSync, terminal = false
    ),
    /**
     * The label resource is history_status_queued rather than a summary-specific name, while the
     * status string stays SUMMARY_QUEUED.
     */
    SUMMARY_QUEUED("SUMMARY_QUEUED", Res.string.history_status_queued, Icons.Default.Pending, terminal = false),
    GENERATING_SUMMARY(
        "GENERATING_SUMMARY", Res.string.history_status_generating_summary,
        Icons.Default.SmartToy, terminal = false
    ),
    RETRYING("RETRYING", Res.string.history_status_retrying, Icons.Default.Sync, terminal = false),
    /**
     * SUMMARY_FAILED and RETRYABLE_ERROR share WarningAmber and are both terminal but not
     * finished.
     */
    SUMMARY_FAILED(
        "SUMMARY_FAILED", Res.string.history_status_summary_failed,
        Icons.Default.WarningAmber, terminal = true
    ),
    RETRYABLE_ERROR(
        "RETRYABLE_ERROR", Res.string.history_status_retryable_error,
        Icons.Default.WarningAmber, terminal = true
    ),
    /**
     * COMPLETED and ERROR are the only entries that set finished to true; every other entry keeps
     * the default false.
     */
    COMPLETED(
        "COMPLETED", Res.string.history_status_completed,
        Icons.Default.CheckCircle, terminal = true, finished = true
    ),
    ERROR("ERROR", Res.string.history_status_error, Icons.Default.Error, terminal = true, finished = true);

    /**
     * fromName scans entries in declaration order and returns the first case-insensitive match, so
     * "completed" gives COMPLETED. A null name never equals any statusName, so null falls through
     * to ERROR just like an unmatched string such as "PAUSED".
     */
    companion object {
        /** Match a session.status string to the enum. Unknown values fall back to ERROR. */
        fun fromName(name: String?): HistoryStatus =
            entries.firstOrNull { it.statusName.equals(name, ignoreCase = true) } ?: ERROR
    }
}
