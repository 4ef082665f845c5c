/*
 * Holds one immutable snapshot of UI state for recording: progress flags, chosen modes and
 * devices, collected transcripts and detections, partial summaries and live answers, credit and
 * estimate figures, and account flags. As a data class it gets structural equality and a copy
 * function, so each change is a copied instance with some fields altered, not a mutation of the
 * existing one.
 */
package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.PartialSummaryDto

/**
 * Every parameter has a default, so RecordState() with no arguments is a starting value. It is not
 * recording, uses ProcessingLocation.Local, AudioSource.System and ModelSize.Base, and has
 * summaryEnabled true with every other flag false. Every list and map is empty and every nullable
 * field is null. Nullable numbers such as the credit counts, session limit and estimates stay null
 * until a copy sets them, so readers must handle null apart from zero. Equality compares all
 * fields, lists and maps by their contents.
 */
data class RecordState(
    val isRecording: Boolean = false,
    val isPreparingEnvironment: Boolean = false,
    val transcriptionMode: ProcessingLocation = ProcessingLocation.Local,
    val audioSource: AudioSource = AudioSource.System,
    val realtimeEnabled: Boolean = false,
    val keywordSearchEnabled: Boolean = false,
    val summaryEnabled: Boolean = true,
    val transcripts: List<TranscriptSegmentDto> = emptyList(),
    val detections: List<Detection> = emptyList(),
    val snackbarMessage: UiText? = null,
    val availableMicrophones: List<DeviceInfo> = emptyList(),
    val availableSystemDevices: List<DeviceInfo> = emptyList(),
    val selectedMicDeviceId: String? = null,
    val selectedSystemDeviceId: String? = null,
    val dontShowAudioWarning: Boolean = false,
    val dontShowMacDndWarning: Boolean = false,
    val showScreenRecordingPermissionDialog: Boolean = false,
    val recordingConsentDontAskAgain: Boolean = false,
    val isMicTestWindowOpen: Boolean = false,
    val isSystemMac: Boolean = false,
    val speakerOverrides: Map<Int, String> = emptyMap(),
    val partialSummaries: List<PartialSummaryDto> = emptyList(),
    val partialSummariesEnabled: Boolean = false,
    val lastPartialGeneratedAtMs: Long? = null,
    val isGeneratingPartial: Boolean = false,
    val partialIntervalSeconds: Long? = null,
    val liveAnswers: List<LiveAnswer> = emptyList(),
    val pendingLiveQuestion: String? = null,
    val contextSummaryLanguage: String? = null,
    // Final summary language
    val finalSummaryLanguage: String? = null,
    val selectedLocalModel: ModelSize = ModelSize.Base,
    val creditsAvailable: Int? = null,
    val creditsLimit: Int? = null,
    val creditsConsumed: Int? = null,
    val isUnlimitedCredits: Boolean = false,
    val featureCosts: Map<String, Int> = emptyMap(),
    val planMaxSessionSeconds: Int? = null,
    val streamEstimateMinutes: Int? = null,
    val batchEstimateMinutes: Int? = null,
    val docsEstimateRemaining: Int? = null,
    val summariesEstimateRemaining: Int? = null, // Summaries estimate
    val isStopping: Boolean = false,
    val isPremium: Boolean = false,
    val cloudEnabled: Boolean = false,
    val cpuIncompatible: Boolean = false,
    val isAccountLoaded: Boolean = false,
    val isGuestMode: Boolean = false,
    val autoFinalizedReason: String? = null,
    val autoFinalizedDurationSeconds: Long? = null,
    val ready: Boolean = false,
    val user: User? = null,
    val dismissedUpdateVersion: String? = null,
    val recordingStartTimeMillis: Long? = null,
    val accountUnavailable: Boolean = false,
    val isAccountVerified: Boolean = false,
    val isAwaitingBalance: Boolean = false,
    val partialSummaryBanner: UiText? = null,
    val screenRecordingPermissionLost: Boolean = false,
    val isStarting: Boolean = false,
    val isConnected: Boolean = false,
    val isSpeaking: Boolean = false,
    val isMuted: Boolean = false,
    // Live transcript language; null follows the system locale.
    val language: String? = null,
    val formattingEnabled: Boolean = false,
)
