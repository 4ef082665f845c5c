/*
 * Discards every Outcome<Unit> it receives, so collecting with it only runs the flow.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

internal object NoOpCollector : FlowCollector<Outcome<Unit>> {
    override suspend fun emit(value: Outcome<Unit>) {}
}
