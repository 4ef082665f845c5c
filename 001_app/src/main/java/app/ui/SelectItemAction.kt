/*
 * On invocation, stores the item's speaker id and its current override name into the given states,
 * then sets isOpen to true.
 */
package app.ui

import androidx.compose.runtime.MutableState

internal class SelectItemAction(
    private val item: TranscriptUiModel2,
    private val state: RecordState,
    private val selectedIndex: MutableState<Int?>,
    private val selectedText: MutableState<String>,
    private val isOpen: MutableState<Boolean>,
) : () -> Unit {
    private fun select() {
        assign(selectedIndex, (item.speakerId))
        // Falls back to an empty string when the speaker has no override.
        assign(selectedText, state.speakerOverrides[item.speakerId] ?: "")
        assign(isOpen, (true))
    }

    override fun invoke() = select()
}

/** Writes [value] into [state]. */
internal fun <T> assign(state: MutableState<T>, value: T) {
    state.value = value
}
