/*
 * Defines every action the recording screen can send to its handler as one sealed type, so a
 * `when` over RecordingIntent can cover all cases with no else branch. Actions that carry values
 * are data classes. Actions with no values are data objects, which compare equal to themselves and
 * print their own names.
 */
package app.ui

sealed class RecordingIntent {
    data class SetAudioSource(val source: AudioSource) : RecordingIntent()
    data class ToggleRealtime(val enabled: Boolean) : RecordingIntent()
    data class ToggleKeywordSearch(val enabled: Boolean) : RecordingIntent()
    data class TogglePartialSummaries(val enabled: Boolean) : RecordingIntent()
    data object RequestManualPartial : RecordingIntent()
    data class AskLiveQuestion(val question: String) : RecordingIntent()
    data object LiveAskStarted : RecordingIntent()
    data class ToggleSummary(val enabled: Boolean) : RecordingIntent()

    /**
     * The keyword list may be empty, and nothing here rejects blank or duplicate keywords.
     */
    data class Start(val keywords: List<String>) : RecordingIntent()
    data object Stop : RecordingIntent()
    data class ClearSnackbar(val message: UiText? = null) : RecordingIntent()

    data class SetMicDevice(val deviceId: String) : RecordingIntent()
    data class SetSystemDevice(val deviceId: String) : RecordingIntent()
    data class SetDontShowAudioWarning(val dontShow: Boolean) : RecordingIntent()
    data class SetDontShowMacDndWarning(val dontShow: Boolean) : RecordingIntent()
    data class SetRecordingConsentDontAskAgain(val dontAsk: Boolean) : RecordingIntent()
    data class UpdateSpeakerName(val speakerId: Int, val name: String) : RecordingIntent()
    data object OpenMacSettings : RecordingIntent()
    data object OpenMacScreenRecordingSettings : RecordingIntent()
    data object DismissScreenRecordingPermissionDialog : RecordingIntent()

    data class SetTranscriptionMode(val mode: ProcessingLocation) : RecordingIntent()
    data object RefreshUsage : RecordingIntent()
    data object DismissAutoFinalizedBanner : RecordingIntent()
}
