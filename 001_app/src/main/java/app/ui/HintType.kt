package app.ui

/** Identifies which hint is selected by [hintFor]. */
enum class HintType { GUEST_PLANS, OPEN_PLANS, SWITCH_TO_CLOUD, MIC_UNAVAILABLE, TOGGLE }
