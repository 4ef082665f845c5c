package app.ui

/** Flags describing which content is available. */
enum class ContentFlag {
    HAS_SUMMARY,
    HAS_TRANSCRIPT,
    HAS_DOCUMENTS,
    HAS_LIVE_CONTEXT
}
