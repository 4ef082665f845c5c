package ai.garvozo.auth2

/**
 * Word-level matcher for keyword lists. Each edge of a literal that starts/ends
 * with a word character gets a negative lookbehind/lookahead anchored on
 * `[\p{L}\p{N}_]`, so word boundaries also work for non-Latin scripts.
 */
object WordMatcher {
    /** True if [c] is a Unicode letter, digit, or underscore — the boundary
     *  class the anchors key off. */
    private fun isWordChar(c: Char): Boolean =
        Character.isLetterOrDigit(c) || c == '_'

    /**
     * Escapes a single word/literal for safe inclusion in a Java regex. When the
     * first / last char is a Unicode letter, digit or underscore, adds the
     * negative lookbehind / lookahead so the literal does not match inside a
     * longer word.
     */
    fun escapeWordBoundary(word: String): String {
        if (word.isEmpty()) return Regex.escape(word)
        // Each edge is anchored separately: "c++" gets only the lookbehind, since '+' is not a
        // word char.
        val head = if (isWordChar(word.first())) "(?<![\\p{L}\\p{N}_])" else ""
        val tail = if (isWordChar(word.last())) "(?![\\p{L}\\p{N}_])" else ""
        return head + Regex.escape(word) + tail
    }

    /**
     * Builds the case-insensitive, Unicode-aware word-anchored alternation
     * pattern. Returns null when [words] has no non-blank entries. Longer
     * literals come first so they are tried before their shorter prefixes.
     */
    fun buildPattern(words: List<String>): Regex? {
        // Dropping blank entries keeps empty or whitespace-only alternatives out of the pattern.
        val usable = words.filter { it.isNotBlank() }
            .sortedByDescending { it.length }
        if (usable.isEmpty()) return null
        val joined = usable.joinToString("|") { escapeWordBoundary(it) }
        // (?iu) makes the whole alternation case-insensitive with Unicode case folding, so "É"
        // matches "é".
        return Regex("(?iu)$joined")
    }
}
