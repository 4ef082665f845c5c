package app.ui

/** Maps an index to the transformed list item at that index. */
class IndexedListMapper2(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        // Any Number is accepted and truncated by toInt; a non-number argument throws
        // ClassCastException.
        val index = (p1 as Number).toInt()
        return mapItem(index)
    }

    fun mapItem(index: Int): Any? {
        return transform(items[index])
    }
}
