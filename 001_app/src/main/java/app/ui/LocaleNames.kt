package app.ui

import java.util.Locale

internal object LocaleNames {
    /**
     * Formats a language tag for display, using the default locale's names.
     *
     * Examples (with an English default locale):
     * - "en-US" -> "English (United States)"
     * - "en" -> "English"
     *
     * If the locale is invalid/unknown, falls back to the raw tag.
     */
    fun displayName(languageTag: String): String {
        // A blank tag is returned unchanged rather than resolved to a locale with no language.
        if (languageTag.isBlank()) return languageTag

        return try {
            val locale = Locale.forLanguageTag(languageTag)
            // Some locales give lowercase language names, so only the first character is
            // titlecased, e.g. "français" becomes "Français".
            val displayLanguage = locale.getDisplayLanguage(Locale.getDefault())
                .replaceFirstChar { ch ->
                    if (ch.isLowerCase()) ch.titlecase(Locale.getDefault()) else ch.toString()
                }
            val displayCountry = locale.getDisplayCountry(Locale.getDefault())

            // An unknown tag yields a blank language name, so the raw tag is shown instead.
            if (displayLanguage.isBlank()) {
                languageTag
            } else if (displayCountry.isBlank()) {
                displayLanguage
            } else {
                "$displayLanguage ($displayCountry)"
            }
        } catch (_: Exception) {
            languageTag
        }
    }
}
