package app.ui

/** A language option with its code and display name. */
data class LanguageUiModel(val code: String?, val displayName: String)
