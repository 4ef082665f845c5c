package app.ui

import ai.garvozo.WorkspaceDto
import ai.garvozo.data.repository.SupportedLanguage
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.core.okio.OkioStorage
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okio.FileSystem
import okio.Path.Companion.toOkioPath

/** The preference keys under the name the pref pieces of this package use. */
typealias PreferenceKeys = ModelService.PreferenceKeys

/**
 * Persistent preferences backed by DataStore. Each setting is stored under its own
 * key; missing keys fall back to defaults.
 */
class SettingsStore(private val context: EncryptedKeyVault) {
    typealias PreferenceKeys = ModelService.PreferenceKeys

    /** Preferences DataStore in settings.preferences_pb; a corrupt file is replaced with empty preferences. */
    private val dataStore: DataStore<Preferences> = DataStoreFactory.create(
        corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
        storage = OkioStorage(
            fileSystem = FileSystem.SYSTEM,
            producePath = { File(AppDirs.getConfigDir(), "settings.preferences_pb").toOkioPath() },
            serializer = EncryptedPreferencesSerializer(context),
        ),
    )
    /**
     * ignoreUnknownKeys lets a cache written with extra fields still decode. isLenient accepts
     * loosely formatted JSON in cached text. Neither option changes what encodeToString writes.
     */
    internal val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /** Reads the stored settings once, so an unreadable file is met at start-up. */
    suspend fun load() {
        dataStore.data.first()
    }

    /** Whether the trial offer for [key] has been seen. */
    fun getTrialOfferSeen(key: String): Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.trialOfferSeenKey(key)] ?: false }

    /** When true the system-audio warning is not shown. */
    val dontShowAudioWarning: Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.dontShowAudioWarningKey] ?: false }

    /** When true the macOS Do Not Disturb warning is not shown. */
    val dontShowMacDndWarning: Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.dontShowMacDndWarningKey] ?: false }

    /**
     * Each setter is a separate edit, so values written by different setters are not updated
     * together.
     */
    suspend fun setDontShowAudioWarning(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.dontShowAudioWarningKey] = value }
    }

    suspend fun setDontShowMacDndWarning(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.dontShowMacDndWarningKey] = value }
    }

    /**
     * Each key writes its own flag. Keys written here are not removed by clearCache.
     */
    suspend fun setTrialOfferSeen(key: String, value: Boolean) {
        dataStore.edit { it[PreferenceKeys.trialOfferSeenKey(key)] = value }
    }

    /**
     * Defaults to false, so consent is asked until it is set.
     */
    val recordingConsentDontAskAgain: Flow<Boolean> =
        dataStore.data.map {
            it[PreferenceKeys.recordingConsentDontAskAgainKey] ?: false
        }

    suspend fun setRecordingConsentDontAskAgain(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.recordingConsentDontAskAgainKey] = value }
    }

    /** True when the CPU was found unable to run local processing. */
    val cpuIncompatibleWithLocal: Flow<Boolean> =
        dataStore.data.map {
            it[PreferenceKeys.cpuIncompatibleWithLocalKey] ?: false
        }

    suspend fun setCpuIncompatibleWithLocal(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.cpuIncompatibleWithLocalKey] = value }
    }

    /** First-run onboarding flag; false until it is set. */
    val onboardingCompleted: Flow<Boolean> =
        dataStore.data.map {
            it[PreferenceKeys.onboardingCompletedKey] ?: false
        }

    suspend fun setOnboardingCompleted(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.onboardingCompletedKey] = value }
    }

    /**
     * Defaults to true when unset, unlike most flags in this store.
     */
    val keywordNotificationsEnabled: Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.keywordNotificationsEnabledKey] ?: true }

    suspend fun setKeywordNotificationsEnabled(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.keywordNotificationsEnabledKey] = value }
    }

    /** Time of the last update check in epoch millis; zero when none is stored. */
    val lastUpdateCheckAt: Flow<Long> =
        dataStore.data.map { it[PreferenceKeys.lastUpdateCheckAtKey] ?: 0L }

    /**
     * The default argument is evaluated at call time, so a call with no argument stores the
     * current wall-clock epoch millis.
     */
    suspend fun setLastUpdateCheckAt(value: Long = System.currentTimeMillis()) {
        dataStore.edit { it[PreferenceKeys.lastUpdateCheckAtKey] = value }
    }

    /**
     * Defaults to true when unset.
     */
    val keywordSoundEnabled: Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.keywordSoundEnabledKey] ?: true }

    suspend fun setKeywordSoundEnabled(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.keywordSoundEnabledKey] = value }
    }

    /**
     * Defaults to false when unset.
     */
    val localProcessingEnabled: Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.localProcessingEnabledKey] ?: false }

    suspend fun setLocalProcessingEnabled(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.localProcessingEnabledKey] = value }
    }

    /**
     * Defaults to true when unset, so it reads enabled until false is stored.
     */
    val telemetryEnabled: Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.telemetryEnabledKey] ?: true }

    suspend fun setTelemetryEnabled(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.telemetryEnabledKey] = value }
    }

    /**
     * Defaults to false when unset.
     */
    val autoSendRecordings: Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.autoSendRecordingsKey] ?: false }

    suspend fun setAutoSendRecordings(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.autoSendRecordingsKey] = value }
    }

    /**
     * A blank stored string reads as null, the same as an unset value.
     */
    val contextSummaryLanguage: Flow<String?> =
        dataStore.data.map { it[PreferenceKeys.contextSummaryLanguageKey]?.takeIf(String::isNotBlank) }

    suspend fun setContextSummaryLanguage(value: String?) {
        dataStore.edit {
            // Blank and null are both stored as absence, so the reader only ever sees a non-blank
            // value or null.
            if (value.isNullOrBlank()) it.remove(PreferenceKeys.contextSummaryLanguageKey)
            else it[PreferenceKeys.contextSummaryLanguageKey] = value
        }
    }

    /**
     * A blank stored string reads as null, the same as an unset value.
     */
    val finalSummaryLanguage: Flow<String?> =
        dataStore.data.map { it[PreferenceKeys.finalSummaryLanguageKey]?.takeIf(String::isNotBlank) }

    suspend fun setFinalSummaryLanguage(value: String?) {
        dataStore.edit {
            // Blank and null remove the key, matching the isNotBlank filter on the reader.
            if (value.isNullOrBlank()) it.remove(PreferenceKeys.finalSummaryLanguageKey)
            else it[PreferenceKeys.finalSummaryLanguageKey] = value
        }
    }

    /** Whether this guest's first-open analytics event was already sent. */
    val guestFirstOpenTracked: Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.guestFirstOpenTrackedKey] ?: false }

    suspend fun setGuestFirstOpenTracked(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.guestFirstOpenTrackedKey] = value }
    }

    /**
     * This defaults to true, so the offer counts as seen until it is explicitly set false.
     */
    val guestTrialOfferSeen: Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.guestTrialOfferSeenKey] ?: true }

    suspend fun setGuestTrialOfferSeen(value: Boolean) {
        dataStore.edit { it[PreferenceKeys.guestTrialOfferSeenKey] = value }
    }

    /**
     * This defaults to false, so the notice counts as unseen until the key is written. Removing
     * the key makes it read false again.
     */
    val localKeyNoticeSeen: Flow<Boolean> =
        dataStore.data.map { it[PreferenceKeys.localKeyNoticeSeenKey] ?: false }

    /**
     * This only ever writes true. No method here sets this flag back to false other than removing
     * the key.
     */
    suspend fun markLocalKeyNoticeSeen() {
        dataStore.edit { it[PreferenceKeys.localKeyNoticeSeenKey] = true }
    }

    /** Epoch millis of a pending trial activation; 0 when none. */
    val pendingTrialActivationAt: Flow<Long> =
        dataStore.data.map { it[PreferenceKeys.pendingTrialActivationAtKey] ?: 0L }

    /**
     * Zero is the value the reader uses for "none", so writing 0 reads the same as no pending
     * activation.
     */
    suspend fun setPendingTrialActivationAt(value: Long) {
        dataStore.edit { it[PreferenceKeys.pendingTrialActivationAtKey] = value }
    }

    /** Last dismissed update version, or null when none was dismissed. */
    val dismissedUpdateVersion: Flow<String?> =
        dataStore.data.map { it[PreferenceKeys.dismissedUpdateVersionKey] }

    /**
     * There is no way to clear this key except removing all keys. An empty string is stored and
     * read back as an empty string, not null.
     */
    suspend fun setDismissedUpdateVersion(value: String) {
        dataStore.edit { it[PreferenceKeys.dismissedUpdateVersionKey] = value }
    }

    /**
     * Selected local Whisper model as a model name. Defaults to "BASE".
     */
    val selectedWhisperModel: Flow<String> =
        dataStore.data.map { it[PreferenceKeys.selectedWhisperModelKey] ?: "BASE" }

    /**
     * This removes every key in the store, not just the cached ones. Every flow then reports its
     * default: some booleans read true, the language flows read null and the selected model reads
     * BASE.
     */
    suspend fun setPreferences() {
        dataStore.edit { prefs ->
            prefs.clear()
        }
    }

    val activeWorkspaceId: Flow<String?> =
        dataStore.data.map { it[PreferenceKeys.activeWorkspaceIdKey] }

    suspend fun setActiveWorkspaceId(value: String?) {
        dataStore.edit {
            // Passing null removes the key. An empty string is stored as given and reads back as
            // an empty id, not null.
            if (value == null) it.remove(PreferenceKeys.activeWorkspaceIdKey)
            else it[PreferenceKeys.activeWorkspaceIdKey] = value
        }
    }

    /**
     * Any string is stored as given. The reader falls back to BASE only when the key is absent.
     */
    suspend fun setSelectedWhisperModel(value: String) {
        dataStore.edit { it[PreferenceKeys.selectedWhisperModelKey] = value }
    }

    /** Cached workspaces list, or null when absent or unreadable. */
    val workspaces: Flow<List<WorkspaceDto>?> =
        dataStore.data.map { prefs ->
            prefs[PreferenceKeys.workspacesCacheJsonKey]?.let { text ->
                try {
                    // Only SerializationException is caught here, so a malformed or mismatched
                    // cache maps to null instead of failing the flow.
                    json.decodeFromString(ListSerializer(WorkspaceDto.serializer()), text)
                } catch (exception: SerializationException) {
                    // A corrupt cache reads as absent.
                    null
                }
            }
        }

    /**
     * This replaces the whole cached list in one write. An empty list is stored as "[]" and reads
     * back as an empty list, not null.
     */
    suspend fun setWorkspaces(workspaces: List<WorkspaceDto>) {
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.workspacesCacheJsonKey] = json.encodeToString(workspaces)
        }
    }

    /** Cached supported languages list, or null when absent or unreadable. */
    val supportedLanguages: Flow<List<SupportedLanguage>?> =
        dataStore.data.map { prefs ->
            prefs[PreferenceKeys.languagesCacheJsonKey]?.let { cachedJson ->
                try {
                    // Same rule as the workspaces cache: undecodable text reads as null, the same
                    // as a missing key.
                    json.decodeFromString(ListSerializer(SupportedLanguage.serializer()), cachedJson)
                } catch (exception: SerializationException) {
                    // A corrupt cache reads as absent.
                    null
                }
            }
        }

    /**
     * This overwrites the whole cached list. An empty list reads back as empty rather than null.
     */
    suspend fun setSupportedLanguages(supportedLanguages: List<SupportedLanguage>) {
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.languagesCacheJsonKey] = json.encodeToString(supportedLanguages)
        }
    }

    /** Drops the cached lists and resets the guest markers. */
    suspend fun clearCache() {
        // Removing a key makes its reader fall back to its default rather than to false. After
        // this edit, guestTrialOfferSeen reads true. guestFirstOpenTracked and localKeyNoticeSeen
        // read false, and pendingTrialActivationAt and lastUpdateCheckAt read 0.
        dataStore.edit { prefs ->
            prefs.remove(PreferenceKeys.workspacesCacheJsonKey)
            prefs.remove(PreferenceKeys.languagesCacheJsonKey)
            prefs.remove(PreferenceKeys.guestFirstOpenTrackedKey)
            prefs.remove(PreferenceKeys.guestTrialOfferSeenKey)
            prefs.remove(PreferenceKeys.localKeyNoticeSeenKey)
            prefs.remove(PreferenceKeys.pendingTrialActivationAtKey)
            prefs.remove(PreferenceKeys.lastUpdateCheckAtKey)
        }
    }

    /** Ids of completed tours; empty when none was completed. */
    val completedTours: Flow<Set<String>> =
        dataStore.data.map { it[PreferenceKeys.completedToursKey] ?: emptySet() }

    /**
     * Read and write happen inside one edit transaction, so two concurrent calls cannot drop each
     * other's tour id. Adding an id that is already present leaves the set unchanged. For example,
     * {"a"} plus "b" gives {"a","b"}, and {"a"} plus "a" stays {"a"}.
     */
    suspend fun completeTour(tourId: String) {
        dataStore.edit { prefs ->
            val existing = prefs[PreferenceKeys.completedToursKey] ?: emptySet()
            prefs[PreferenceKeys.completedToursKey] = existing + tourId
        }
    }
}
