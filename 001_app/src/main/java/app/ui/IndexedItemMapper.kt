/*
 * Applies mapper to the list element at the given index; an index outside the list throws.
 */
package app.ui

class IndexedItemMapper(
	private val mapper: (Any?) -> Any?,
	private val items: List<Any?>
) : (Int) -> Any? {
	fun mapItem(i: Int): Any? = mapper(items[i])

	override fun invoke(i: Int): Any? = mapItem(i)
}
