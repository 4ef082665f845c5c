/*
 * Looks up items at an index and returns mapper's result for it.
 */
package app.ui

class IndexedItemMapper2(
    private val mapper: (TranscriptUiModel) -> Any?,
    private val items: List<TranscriptUiModel>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = mapper(items[index])
}
