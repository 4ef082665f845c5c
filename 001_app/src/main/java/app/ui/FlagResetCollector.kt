package app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Resets [tabState] to the first tab when the emitted flag changes from `true` to `false`.
 */
internal class FlagResetCollector(
    private val tabState: MutableState<Int>,
) : FlowCollector<Boolean> {
    /**
     * Starts false, so a first emission of false does not reset; only a true followed by false
     * does.
     */
    private var previous: Boolean = false

    override suspend fun emit(value: Boolean) {
        if (previous && !value) {
            tabState.value = 0
        }
        previous = value
    }
}
