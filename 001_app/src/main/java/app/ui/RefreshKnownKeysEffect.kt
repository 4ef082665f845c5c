package app.ui

import ai.garvozo.feature.history.data.SummaryDto
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * When a summary that was not known before shows up at the head of the
 * list, it becomes the selected key. The list animates back to the top
 * if it is still near the top; otherwise [showPrompt] is set. Afterwards
 * [knownKeys] holds the keys of all current summaries.
 */
internal class RefreshKnownKeysEffect(
    val summaries: List<SummaryDto>,
    val listState: LazyListState,
    val knownKeys: MutableState<Set<String>>,
    val selectedKey: MutableState<String?>,
    val showPrompt: MutableState<Boolean>,
) {
    suspend fun CoroutineScope.runWith() {
        val newest = summaries.firstOrNull()?.id
        // An empty known set means nothing has been recorded yet, so the first load never counts
        // as new and selects nothing.
        if (newest != null && knownKeys.value.isNotEmpty() && newest !in knownKeys.value) {
            selectedKey.value = newest
            // Only scroll when the first or second item is still the first visible one.
            if (listState.firstVisibleItemIndex <= 1) {
                listState.animateScrollToItem(0)
            } else {
                showPrompt.value = true
            }
        }
        // Runs on every call, so a key only counts as new once.
        knownKeys.value = summaries.map { it.id }.toSet()
    }
}
