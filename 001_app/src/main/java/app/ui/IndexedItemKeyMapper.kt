/*
 * Maps an index to mapper's result for that entry of items.
 */
package app.ui

class IndexedItemKeyMapper(
    private val mapper: (TranscriptUiModel) -> Any?,
    private val items: List<TranscriptUiModel>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = mapper(items[index])
}
