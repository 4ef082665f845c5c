/*
 * Two responses to a warning: switch to cloud, or notify only.
 */
package app.ui

enum class WarningAction {
    SwitchToCloud,
    NoticeOnly,
}
