package app.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

// Animates the pager to the next page
private suspend fun CoroutineScope.runSuspend(state: PagerState) {
    // No upper bound is applied here; the next index is passed as it is.
    state.animateScrollToPage(state.currentPage + 1)
}
