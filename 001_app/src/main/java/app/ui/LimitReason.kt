/*
 * Why a session limit applies: exhausted credits or the plan's session cap.
 */
package app.ui

enum class LimitReason { CREDITS, PLAN_SESSION_CAP }
