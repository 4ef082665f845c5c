package app.ui

/**
 * One-shot scroll requests, kept apart from state so they fire once per emission.
 */
internal sealed class ChatScrollEvent {
    data object ScrollToBottom : ChatScrollEvent()
}
