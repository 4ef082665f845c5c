package app.ui

import ai.garvozo.updates.LatestReleaseDto

import java.util.Locale

/**
 * Pick the changelog body matching the system locale's language. PT-* prefers
 * Portuguese; anything else prefers English. Returns null only if every
 * candidate is null.
 */
fun pickLocalizedNotes(release: LatestReleaseDto): String? {
    // Language tag such as `pt-BR` is lowercased so `PT` and `pt` both match.
    val tag = Locale.getDefault().toLanguageTag().lowercase()
    val isPortuguese = tag.startsWith("pt")
    return if (isPortuguese) {
        // Falls back to the other language when the preferred notes are absent.
        release.notesPt ?: release.notesEn
    } else {
        release.notesEn ?: release.notesPt
    }
}
