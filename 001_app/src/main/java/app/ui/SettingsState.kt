/*
 * Holds one immutable snapshot of the settings screen, so a change means copying it with new
 * values rather than mutating fields.
 */
package app.ui

import ai.garvozo.data.repository.SupportedLanguage

/**
 * Every field has a default, so SettingsState() gives all toggles on and no languages loaded.
 */
data class SettingsState(
  val keywordNotificationsEnabled: Boolean = true,
  val keywordSoundEnabled: Boolean = true,
  val telemetryEnabled: Boolean = true,
  val autoSendRecordings: Boolean = true,
  val supportedLanguages: List<SupportedLanguage> = emptyList(),
  val languageUiModels: List<LanguageUiModel> = emptyList(),
  val contextSummaryLanguage: String? = null,
  val finalSummaryLanguage: String? = null,
  val isProcessingLocal: Boolean = false,
  val isLoading: Boolean = false,
  val hasError: Boolean = false,
)
