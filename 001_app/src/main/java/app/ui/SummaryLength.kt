package app.ui

/** Length bucket with a lower bound and an optional upper bound. */
enum class SummaryLength(val minMinutes: Int, val maxMinutes: Int?) {
    SHORT(0, 15),
    MEDIUM(15, 60),
    /**
     * A null maximum leaves this bucket open-ended above sixty minutes.
     */
    LONG(60, null)
}
