package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.PartialSummaryDto

/**
 * Interleave partial summaries and answers into a single timeline.
 *
 * Answers at index i appear BEFORE context summary i. Answers with
 * index >= summaries.size go at the end. Pending question (unanswered)
 * always at the absolute end.
 */
fun buildTimeline(
    partialSummaries: List<PartialSummaryDto>,
    answers: List<LiveAnswer>,
    pendingQuestion: String?,
): List<LiveItem> {
    val items = mutableListOf<LiveItem>()
    for (i in partialSummaries.indices) {
        // Answers that should appear before this context item
        for (answer in answers) {
            // An answer with count i goes just before summary i. Example: two summaries, count 1
            // gives S0, A, S1.
            if (answer.afterPartialCount == i) items.add(LiveItem.Answer(answer))
        }
        items.add(LiveItem.Context(partialSummaries[i]))
    }
    // Answers that appeared after all known partial summaries
    for (answer in answers) {
        // Counts at or past the summary count trail in input order.
        if (answer.afterPartialCount >= partialSummaries.size) {
            items.add(LiveItem.Answer(answer))
        }
    }
    if (pendingQuestion != null) items.add(LiveItem.Pending(pendingQuestion))
    return items
}

fun isSummaryAllowed(
    text: String,
    isGeneratingPartial: Boolean,
    count: Int,
    threshold: Int,
    enabled: Boolean,
): Boolean =
    text.isNotBlank() &&
        !isGeneratingPartial &&
        meetsThreshold(
            count,
            threshold,
            enabled,
        )

/**
 * Same as isSummaryAllowed, but also needs a pending question.
 */
fun isSummaryAllowedForText(
    text: String,
    isGeneratingPartial: Boolean,
    pendingQuestion: String?,
    count: Int,
    threshold: Int,
    enabled: Boolean,
): Boolean =
    pendingQuestion != null && isSummaryAllowed(text, isGeneratingPartial, count, threshold, enabled)

/**
 * True only while nothing is committed yet but pending text exists.
 */
fun hasPendingTextOnly(
    committed: String,
    pending: String,
): Boolean = committed.isEmpty() && pending.isNotEmpty()

/**
 * Format a transcript as readable text with an optional custom speaker
 * name mapping. speaker -1 = microphone.
 */
fun formatTranscript(
    segments: List<TranscriptSegmentDto>,
    speakerNames: Map<Int, String>,
): String = segments.joinToString("\n") { seg ->
    "[${formatTimestamp(seg.startMs)}] ${speakerLabel(
        seg.speakerId,
        speakerNames
    )}: ${seg.text}"
}

/**
 * Get the display label for a speaker id. Custom names
 * take precedence; fallback uses "Mic" / "Speaker N".
 */
fun speakerLabel(
    id: Int,
    names: Map<Int, String>,
): String = names[id] ?: when (id) {
    -1 -> "Mic"
    else -> "Speaker $id"
}

fun formatTimestamp(ms: Long): String {
    // Example: 125500 ms gives "2:05"; negative input clamps to "0:00"; minutes never roll into
    // hours.
    val totalSeconds = (ms / 1000).coerceAtLeast(0L)
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "$minutes:${seconds.toString().padStart(2, '0')}"
}
