package app.ui

import ai.garvozo.data.repository.SupportedLanguage
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the summary settings.
 *
 * Exposes the user's settings and language preferences (context summary and final summary)
 * as a [StateFlow] of [SettingsState], plus a list of [SupportedLanguage] entries. All
 * persistence and language fetching are delegated to [SettingsStore] and
 * [LanguageRepository] respectively.
 *
 * @param repository      Persists the settings and language selections.
 * @param languageSource  Fetches the list of available languages.
 * @param summaryRepository  Provides an observable stream of [ProcessingJob]s used to compute the synthesis-in-progress flag.
 */
class SummarySettingsViewModel(
    private val repository: SettingsStore,
    private val languageSource: LanguageRepository,
    private val summaryRepository: RecordingJobStore
) : ViewModel() {

    // Supported languages, restored from the cache and refreshed by loadSupportedLanguages().
    private val _allSupportedLanguages = MutableStateFlow<List<SupportedLanguage>>(emptyList())
    /**
     * The loading and error flags are kept apart from the list so the screen can keep showing
     * stale languages while a refresh runs or after it fails.
     */
    private val _isLoadingSupportedLanguages = MutableStateFlow(false)
    private val _supportedLanguagesError = MutableStateFlow(false)

    /**
     * Combined state flow for the settings screen.
     *
     * Combines the repository's preference flows, the [ProcessingJob] statuses and the
     * language loading state, and maps them to [SettingsState]. Uses
     * [SharingStarted.WhileSubscribed] with a 5-second timeout.
     *
     * [SettingsState.isSynthesizing] is [true] when any [ProcessingJob] is PENDING,
     * TRANSCRIBING or DIARIZING.
     * [SettingsState.languageOptions] is derived via [buildLanguageOptions] from the
     * supported language list.
     */
    @Suppress("UNCHECKED_CAST")
    val uiState: StateFlow<SettingsState> = combine(
        *arrayOf<Flow<Any?>>(
            repository.telemetryEnabled,
            repository.autoSendRecordings,
            repository.keywordNotificationsEnabled,
            repository.keywordSoundEnabled,
            repository.contextSummaryLanguage,
            repository.finalSummaryLanguage,
            summaryRepository.jobs,
            _allSupportedLanguages,
            _isLoadingSupportedLanguages,
            _supportedLanguagesError,
        )
    ) { os ->
        val telemetry         = os[0] as Boolean
        val autoSend          = os[1] as Boolean
        val keywordNotifications = os[2] as Boolean
        val keywordSound      = os[3] as Boolean
        // A null code means no language is stored. It matches the default entry that
        // `buildLanguageOptions` puts first.
        val contextCode       = os[4] as? String
        val finalCode         = os[5] as? String
        // Each index must match the position of its flow in the array above. Reordering the array
        // without updating these casts fails at runtime, or silently for the unchecked generic
        // casts.
        val jobs              = os[6] as List<ProcessingJob>
        // Only these three statuses count as in progress. Any other status, or an empty job list,
        // gives false.
        val isSynthesizingLocal = jobs.any { job ->
            job.status == JobStatus.PENDING    ||
                    job.status == JobStatus.TRANSCRIBING ||
                    job.status == JobStatus.DIARIZING
        }
        val allLanguages      = os[7] as List<SupportedLanguage>
        val isLoadingLangLocal  = os[8] as Boolean
        val loadError         = os[9] as Boolean
        val optionsList = buildLanguageOptions(allLanguages)
        SettingsState(
            keywordNotificationsEnabled = keywordNotifications,
            keywordSoundEnabled       = keywordSound,
            telemetryEnabled          = telemetry,
            autoSendRecordings        = autoSend,
            supportedLanguages        = allLanguages,
            languageUiModels          = optionsList,
            contextSummaryLanguage    = contextCode,
            finalSummaryLanguage      = finalCode,
            isProcessingLocal         = isSynthesizingLocal,
            isLoading                 = isLoadingLangLocal,
            hasError                  = loadError
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        SettingsState()
    )

    /**
     * On startup: restore the cached language list, then refresh it via [loadSupportedLanguages].
     *
     * The fetched list is only cached if it is a [Outcome.Success]. On error the error flag
     * is only set if no languages are loaded.
     */
    init {
        // The cache is restored before the fetch starts, so an error during that first fetch
        // already sees the cached list in the check that sets the error flag.
        viewModelScope.launch {
            // Restore the cached list first
            val cached = runCatching { repository.supportedLanguages.first().orEmpty() }
                .getOrDefault(emptyList())

            // An empty or unreadable cache leaves the initial empty list in place. `runCatching`
            // turns a read failure into an empty list, so a failure here does not stop the
            // refresh.
            if (cached.isNotEmpty()) {
                _allSupportedLanguages.value = cached
            }

            // Always refresh; cache only on success
            loadSupportedLanguages()
        }
    }

    /**
     * Routes a [SettingsAction] from the UI to its handler.
     */
    fun dispatch(action: SettingsAction) {
        // The `when` lists every action with no `else`. A new `SettingsAction` subtype needs a
        // branch here if this `when` is to stay exhaustive.
        when (action) {
            is SettingsAction.SetContextSummaryLanguage -> onContextLanguageChanged(action.code)
            is SettingsAction.SetFinalSummaryLanguage -> onFinalLanguageChanged(action.code)
            is SettingsAction.ToggleKeywordNotifications -> onKeywordNotificationsToggled(action.enabled)
            is SettingsAction.ToggleKeywordSound -> onKeywordSoundToggled(action.enabled)
            is SettingsAction.ToggleTelemetry -> onTelemetryToggled(action.enabled)
            is SettingsAction.ToggleAutoSendRecordings -> onAutoSendToggled(action.enabled)
            is SettingsAction.RetryLoadLanguages -> refreshSupportedLanguages()
        }
    }

    // Re-attempts to fetch the supported-languages list.
    private fun refreshSupportedLanguages() {
        viewModelScope.launch { loadSupportedLanguages() }
    }

    private suspend fun loadSupportedLanguages() {
        // The loading flag is set and cleared within the same call. Two overlapping retries can
        // clear it while the other is still running.
        _isLoadingSupportedLanguages.value = true
        val outcome = languageSource.fetchLanguages()
        when (outcome) {
            is Outcome.Success -> {
                _allSupportedLanguages.value = outcome.data
                _supportedLanguagesError.value = false
                // A failure to persist is swallowed. The in-memory list and the cleared error flag
                // still apply for this session.
                runCatching { repository.setSupportedLanguages(outcome.data) }
            }
            is Outcome.Error -> {
                // The error flag is raised only when there is nothing to show. A list restored
                // from the cache or fetched earlier keeps it false, so a failed retry never hides
                // working options.
                _supportedLanguagesError.value = _allSupportedLanguages.value.isEmpty()
            }
            // A `Loading` outcome leaves the list and the error flag unchanged. Only the loading
            // flag is reset below.
            Outcome.Loading, Outcome.Idle -> { /* no-op */ }
        }
        // This line is reached for every outcome branch. An exception thrown from `fetchLanguages`
        // would skip it and leave the flag set.
        _isLoadingSupportedLanguages.value = false
    }

    /**
     * Maps a list of [SupportedLanguage] entries to [LanguageUiModel]s for display.
     *
     * A default entry with a null code, named after [Locale.getDefault]'s display language,
     * is placed first. All other languages are named with [Locale.getDisplayLanguage]
     * in the default locale, with the first letter title-cased.
     *
     * @param list  The list of supported languages.
     */
    fun buildLanguageOptions(list: List<SupportedLanguage>): List<LanguageUiModel> {
        val locale = Locale.getDefault()
        val english = LanguageUiModel(
            code = null,
            displayName = locale.displayLanguage.replaceFirstChar {
                // Only a leading lowercase letter changes, so "français" becomes "Français". A
                // name that already starts with a capital, or with a non-letter, is kept as is.
                if (it.isLowerCase()) it.titlecase(locale) else it.toString()
            }
        )
        // Each code is parsed as a BCP 47 tag. Duplicate codes in the list produce duplicate
        // entries, and an unrecognised tag may display as the raw code or as an empty name.
        val rest = list.map { lang ->
            val name = Locale.forLanguageTag(lang.code)
                .getDisplayLanguage(locale)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
            LanguageUiModel(code = lang.code, displayName = name)
        }
        // The default entry is always first, so the result has one more item than the input. Two
        // supported languages give three options.
        return listOf(english) + rest
    }

    /**
     * Called when the user selects a new context-summary language.
     *
     * Dispatches a telemetry event, then persists the new code to the repository.
     *
     * @param code  New language code selected by the user.
     */
    private fun onContextLanguageChanged(code: String?) {
        // `uiState` is shared `WhileSubscribed`. With no collector for over 5 seconds, or before
        // the first emission, this reads the default `SettingsState` rather than the stored value.
        val previous = uiState.value.contextSummaryLanguage
        Telemetry.dispatchEvent("context_summary_language_changed", mapOf(
            "language_code"    to code,
            "previous_language" to previous
        ))
        viewModelScope.launch { repository.setContextSummaryLanguage(code) }
    }

    /**
     * Called when the user selects a new final-summary language.
     *
     * Dispatches a telemetry event, then persists the new code to the repository.
     *
     * @param code  New language code selected by the user.
     */
    private fun onFinalLanguageChanged(code: String?) {
        // Same snapshot rule as the context language: this can be the default state when nothing
        // collects `uiState`.
        val previous = uiState.value.finalSummaryLanguage
        Telemetry.dispatchEvent("final_summary_language_changed", mapOf(
            "language_code"    to code,
            "previous_language" to previous
        ))
        viewModelScope.launch { repository.setFinalSummaryLanguage(code) }
    }

    /**
     * Called when the user toggles auto-send of recordings.
     *
     * Dispatches a telemetry event and persists the setting via [SettingsStore].
     *
     * @param enabled New auto-send state.
     */
    private fun onAutoSendToggled(enabled: Boolean) {
        Telemetry.dispatchEvent(event = "auto_send_toggled", properties = mapOf("enabled" to enabled))
        viewModelScope.launch { repository.setAutoSendRecordings(enabled) }
    }

    /**
     * Called when the user toggles keyword notifications.
     *
     * Dispatches a telemetry event and persists the flag via
     * [SettingsStore.setKeywordNotificationsEnabled].
     *
     * @param enabled New keyword-notification state.
     */
    private fun onKeywordNotificationsToggled(enabled: Boolean) {
        Telemetry.dispatchEvent(event = "keyword_notifications_toggled", properties = mapOf("enabled" to enabled))
        viewModelScope.launch { repository.setKeywordNotificationsEnabled(enabled) }
    }

    /**
     * Called when the user toggles the keyword-detection sound.
     *
     * Dispatches a telemetry event and persists the flag via
     * [SettingsStore.setKeywordSoundEnabled].
     *
     * @param enabled New keyword-sound state.
     */
    private fun onKeywordSoundToggled(enabled: Boolean) {
        Telemetry.dispatchEvent(event = "keyword_sound_toggled", properties = mapOf("enabled" to enabled))
        viewModelScope.launch { repository.setKeywordSoundEnabled(enabled) }
    }

    /**
     * Called when the user toggles anonymous telemetry.
     *
     * Captures the toggle event, persists the flag via
     * [SettingsStore.setTelemetryEnabled] and calls [Analytics.reset] when disabled.
     *
     * @param enabled New telemetry state.
     */
    private fun onTelemetryToggled(enabled: Boolean) {
        // The event is captured before the flag changes. A disable toggle is therefore still
        // reported once.
        Analytics.captureUnchecked(event = "settings_telemetry_toggled", props = mapOf("enabled" to enabled))
        viewModelScope.launch {
            repository.setTelemetryEnabled(enabled)
            // The analytics reset runs only after the flag is persisted, and only on disable.
            // Re-enabling does not restore the cleared state.
            if (!enabled) Analytics.reset()
        }
    }
}
