package app.ui

/**
 * Replaces `[SPEAKER_N]` / `[Speaker N]` / `Speaker N` / `` `[SPEAKER_N]` `` with the label
 * given for N. Remaining `[SPEAKER_N]` tags are rendered with [fallbackFormat], N as its argument.
 */
fun replaceSpeakerTags(text: String, labels: Map<Int, String>, fallbackFormat: String): String {
    var out = text
    for ((idx, label) in labels) {
        // The bracketed form must be replaced before the bare "Speaker N", or brackets would
        // remain around the label.
        out = out
            .replace("[SPEAKER_$idx]", label)
            .replace("[Speaker $idx]", label)
            .replace(Regex("Speaker $idx(?!\\d)")) { label }
            .replace("`[SPEAKER_$idx]`", label)
    }
    // Any tag that wasn't labelled: format with the caller's fallback string.
    return Regex("\\[SPEAKER_(\\d+)]").replace(out) { m ->
        val idx = m.groupValues[1].toIntOrNull() ?: 0
        // With format "Speaker %d", [SPEAKER_3] becomes "Speaker 3".
        fallbackFormat.format(idx)
    }
}
