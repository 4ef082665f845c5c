package app.ui

import ai.garvozo.WorkspaceDto

// Maps a lazy list index to the content type of the item at that index.
internal class LazyItemContentMapper(
    private val mapper: (WorkspaceDto) -> Any?,
    private val items: List<WorkspaceDto>,
) : (Int) -> Any? {
    /**
     * The index must be within the list given at construction, or this throws.
     */
    override fun invoke(idx: Int): Any? = mapper(items[idx])
}
