package app.ui

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

// Scrolls the pager by the negated distance
private suspend fun CoroutineScope.runSuspend(state: PagerState, distance: Float) {
    // The distance is negated so the content follows the finger's direction.
    state.scrollBy(-distance)
}
