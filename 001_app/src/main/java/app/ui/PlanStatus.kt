package app.ui

/** Plan-related access states. */
enum class PlanStatus { LOCKED_PLAN, NEEDS_CLOUD_MODE, NORMAL }
