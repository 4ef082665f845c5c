package app.ui

/** The ways the next renewal line can render. */
internal enum class RenewalState {
    /** Regular renewal. */
    RENEWS,

    /** Trial subscription. */
    TRIAL_ENDS,

    /** Non-trial subscription with status `"CANCELED"`. */
    ACCESS_ENDS,
}
