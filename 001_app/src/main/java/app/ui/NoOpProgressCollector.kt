/*
 * Discards every Outcome<Unit> it receives, for callers that ignore progress.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

object NoOpProgressCollector : FlowCollector<Outcome<Unit>> {
    override suspend fun emit(value: Outcome<Unit>) {}
}
