package app.ui

sealed class LiveAction {
    /**
     * Each subclass is one user or system event the live screen handles.
     */
    data class SetAudioSource(val source: AudioSource) : LiveAction()
    data class ToggleRealtime(val enabled: Boolean) : LiveAction()
    data class ToggleKeywordSearch(val enabled: Boolean) : LiveAction()
    data class TogglePartialSummaries(val enabled: Boolean) : LiveAction()
    /**
     * Asks for a partial summary now rather than waiting for the automatic one.
     */
    data object RequestManualPartial : LiveAction()
    data class AskLiveQuestion(val question: String) : LiveAction()
    data object LiveAskStarted : LiveAction()
    data class ToggleSummary(val enabled: Boolean) : LiveAction()

    /**
     * Keywords supplied here are used for the session being started.
     */
    data class Start(val keywords: List<String>) : LiveAction()
    data object Stop : LiveAction()
    data class ClearSnackbar(val message: UiText? = null) : LiveAction()

    data class SetMicDevice(val deviceId: String) : LiveAction()
    data class SetSystemDevice(val deviceId: String) : LiveAction()
    data class SetDontShowAudioWarning(val dontShow: Boolean) : LiveAction()
    data class SetDontShowMacDndWarning(val dontShow: Boolean) : LiveAction()
    data class SetRecordingConsentDontAskAgain(val dontAsk: Boolean) : LiveAction()
    /**
     * Renames the speaker with this numeric id in the live transcript.
     */
    data class UpdateSpeakerName(val speakerId: Int, val name: String) : LiveAction()
    data object OpenMacSettings : LiveAction()
    data object OpenMacScreenRecordingSettings : LiveAction()
    data object DismissScreenRecordingPermissionDialog : LiveAction()

    data class SetTranscriptionMode(val mode: ProcessingLocation) : LiveAction()
    data object RefreshUsage : LiveAction()
    data object DismissAutoFinalizedBanner : LiveAction()
}
