package app.ui

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import org.koin.core.context.GlobalContext

/**
 * Holds the preference keys of [SettingsStore] and the model-selection members.
 */
object ModelService {
    /**
     * Each key's string name is what is persisted in the file, so renaming one orphans values
     * already saved under the old name.
     */
    object PreferenceKeys {
        val dontShowAudioWarningKey = booleanPreferencesKey("dont_show_audio_warning")
        val dontShowMacDndWarningKey = booleanPreferencesKey("dont_show_mac_dnd_warning")
        /**
         * Each key's string name, not its Kotlin name, is what identifies the stored value.
         */
        val recordingConsentDontAskAgainKey =
            booleanPreferencesKey("recording_consent_dont_ask_again")
        val cpuIncompatibleWithLocalKey = booleanPreferencesKey("cpu_incompatible_with_local")
        val onboardingCompletedKey = booleanPreferencesKey("onboarding_completed")
        val keywordNotificationsEnabledKey =
            booleanPreferencesKey("keyword_notifications_enabled")
        val keywordSoundEnabledKey = booleanPreferencesKey("keyword_sound_enabled")
        val contextSummaryLanguageKey = stringPreferencesKey("context_summary_language")
        val finalSummaryLanguageKey = stringPreferencesKey("final_summary_language")
        val localProcessingEnabledKey = booleanPreferencesKey("local_processing_enabled")
        val selectedWhisperModelKey = stringPreferencesKey("selected_whisper_model")
        val telemetryEnabledKey = booleanPreferencesKey("telemetry_enabled")
        val activeWorkspaceIdKey = stringPreferencesKey("active_workspace_id")
        val workspacesCacheJsonKey = stringPreferencesKey("workspaces_cache_json")
        val lastUpdateCheckAtKey = longPreferencesKey("last_update_check_at")
        val dismissedUpdateVersionKey = stringPreferencesKey("dismissed_update_version")
        val guestFirstOpenTrackedKey = booleanPreferencesKey("guest_first_open_tracked")
        // JSON cache of the supported languages list.
        val languagesCacheJsonKey = stringPreferencesKey("languages_cache_json")
        val autoSendRecordingsKey = booleanPreferencesKey("auto_send_recordings")
        val guestTrialOfferSeenKey = booleanPreferencesKey("guest_trial_offer_seen")
        val localKeyNoticeSeenKey = booleanPreferencesKey("local_key_notice_seen")
        val pendingTrialActivationAtKey = longPreferencesKey("pending_trial_activation_at")
        val completedToursKey = stringSetPreferencesKey("completed_tours")

        /**
         * Builds one boolean key per caller-supplied key under the "trial_offer_seen:" prefix. For
         * example, "pro" gives "trial_offer_seen:pro". Distinct keys never share a stored flag.
         */
        fun trialOfferSeenKey(key: String) =
            booleanPreferencesKey("trial_offer_seen:$key")
    }

    // The selected Whisper model, kept in the app's SettingsStore.
    private val settings: SettingsStore get() = GlobalContext.get().get()

    /**
     * Emits the stored model string as SettingsStore holds it.
     */
    fun observeSelectedModel(): Flow<String> = settings.selectedWhisperModel

    /**
     * Stores whatever key the caller passes; no check against the model list is made here.
     */
    suspend fun saveSelectedModel(key: String) = settings.setSelectedWhisperModel(key)

    /** The first model choice completes the onboarding. */
    suspend fun setSelectionConfirmed(confirmed: Boolean) = settings.setOnboardingCompleted(confirmed)
}
