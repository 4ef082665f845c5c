package app.ui

/** What the subscription button is for. */
internal enum class SubscriptionAction {
    /**
     * Order matters only if something relies on ordinal; none shown here.
     */
    CURRENT,

    CANCEL,

    SUBSCRIBE,

    CHANGE,

    SCHEDULED,

    NONE,
}
