/*
 * One-off scroll signal kept apart from state, with a single scroll-to-bottom case.
 */
package app.ui

sealed class ChatScrollEvent {
    data object ScrollToBottom : ChatScrollEvent()
}
