/*
 * Maps a list index to that item's key via keyOf.
 */
package app.ui

internal class IndexToKeyFunction(
    private val keyOf: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyOf(items[index])
}
