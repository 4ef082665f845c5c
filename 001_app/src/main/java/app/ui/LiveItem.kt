package app.ui

import ai.garvozo.feature.history.data.PartialSummaryDto

/**
 * An item in the interleaved live timeline — either a partial
 * context summary or an answer. A pending-question placeholder
 * is appended at the end.
 */
sealed interface LiveItem {
    data class Context(val summary: PartialSummaryDto) : LiveItem
    data class Answer(val answer: LiveAnswer) : LiveItem
    /**
     * Holds only the question text; buildTimeline always places it last.
     */
    data class Pending(val question: String) : LiveItem
}
