package app.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

// Settles the pager after a drag: moves one page when the drag went past a fifth of the width,
// otherwise animates back to the current page.
private suspend fun CoroutineScope.runSuspend(
    pointerScope: PointerInputScope,
    offset: Ref.FloatRef,
    pagerState: PagerState,
    pages: List<InfoPage>
) {
    // The threshold is a fifth of the pointer area's width; on a 1000 px wide area a drag must
    // pass 200 px to change page.
    val pointerSlopPxValue = pointerScope.size.width * 0.2f
    val page = when {
        // A negative offset is a leftward drag, so it advances; the result is capped at the last
        // index.
        offset.element < -pointerSlopPxValue -> {
            val nextPage = pagerState.currentPage + 1
            nextPage.coerceAtMost(pages.size - 1)
        }
        // A rightward drag goes back one page, never below index 0.
        offset.element > pointerSlopPxValue -> {
            val prevPage = pagerState.currentPage - 1
            prevPage.coerceAtLeast(0)
        }
        else -> pagerState.currentPage
    }
    pagerState.animateScrollToPage(page)
}
