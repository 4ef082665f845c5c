/*
 * On each auth state, puts the signed-in user's display name into the view model's search query.
 * Any other state, or a null anywhere along the chain, sets it to null.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class LabelCollector(
    private val viewModel: HistoryViewModel,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        updateLabel(value)
    }

    private fun updateLabel(label: AuthState) {
        viewModel.searchQuery.value = (label as? AuthState.Authenticated)?.session?.user?.displayName
    }
}
