package app.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

// Animates the pager to the previous page
private suspend fun CoroutineScope.runSuspend(state: PagerState) {
    // No lower bound is applied here; the previous index is passed as it is.
    state.animateScrollToPage(state.currentPage - 1)
}
