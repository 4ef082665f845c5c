/*
 * Lists the settings-screen events as a sealed set of subtypes, so a when over SettingsAction can
 * cover each case without an else branch.
 */
package app.ui

sealed class SettingsAction {
  data class ToggleKeywordNotifications(val enabled: Boolean) : SettingsAction()
  data class ToggleKeywordSound(val enabled: Boolean) : SettingsAction()
  data class ToggleTelemetry(val enabled: Boolean) : SettingsAction()
  data class ToggleAutoSendRecordings(val enabled: Boolean) : SettingsAction()
  /**
   * The code is nullable, so this action can also carry no language.
   */
  data class SetContextSummaryLanguage(val code: String?) : SettingsAction()
  data class SetFinalSummaryLanguage(val code: String?) : SettingsAction()
  data object RetryLoadLanguages : SettingsAction()
}
