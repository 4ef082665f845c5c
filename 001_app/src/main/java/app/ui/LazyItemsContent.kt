/*
 * Renders the LiveItem at a given index of a lazy list, choosing the content by item kind and
 * wrapping each in an ItemFrame whose accent is a lambda from ChatComposables. Context items also
 * receive the record state's speaker overrides and the speaker key.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.ChatComposables.disabledInputLambda
import app.ui.ChatComposables.enabledInputLambda
import app.ui.ChatComposables.sendEnabledLambda

internal class LazyItemsContent(
    private val items: List<LiveItem>,
    private val state: RecordState,
    private val speakerKey: String,
) {
    @Composable
    internal fun itemContent(@Suppress("UNUSED_PARAMETER") lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws IndexOutOfBoundsException.
        when (val item = items[index]) {
            is LiveItem.Context -> ItemFrame(
                accent = disabledInputLambda,
            ) {
                ContextContent(
                    context = item.summary,
                    speakerOverrides = state.speakerOverrides,
                    renameKey = speakerKey,
                )
            }
            is LiveItem.Answer -> ItemFrame(
                accent = enabledInputLambda,
            ) {
                AnswerContent(answer = item.answer)
            }
            is LiveItem.Pending -> ItemFrame(
                accent = sendEnabledLambda,
                fullBleed = false,
            ) {
                PendingContent(question = item.question)
            }
        }
    }
}
