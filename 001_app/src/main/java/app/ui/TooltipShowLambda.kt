/*
 * Wraps TooltipState.show as a coroutine block that suspends until the show call returns.
 */
package app.ui

import androidx.compose.material3.TooltipState
import kotlinx.coroutines.CoroutineScope

internal class TooltipShowLambda(
    private val state: TooltipState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        state.show()
    }
}
