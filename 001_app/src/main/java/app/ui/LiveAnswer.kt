package app.ui

/**
 * A question and its answer. Interleaved in the timeline at the
 * partial-summary point given by [afterPartialCount], so the user sees
 * context summaries and answers in order.
 */
data class LiveAnswer(
    val id: String,
    val question: String,
    val answer: String,
    val creditCost: Int,
    val afterPartialCount: Int, // answer appears after this many partial summaries
    val createdAtMs: Long,
)
