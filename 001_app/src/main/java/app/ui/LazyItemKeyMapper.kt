package app.ui

import ai.garvozo.WorkspaceDto

// Maps a lazy list index to the key of the item at that index.
internal class LazyItemKeyMapper(
    private val mapper: (WorkspaceDto) -> String,
    private val items: List<WorkspaceDto>,
) : (Int) -> Any {
    /**
     * Throws if the index is outside the list this mapper was built with.
     */
    override fun invoke(idx: Int): Any = mapper(items[idx])
}
