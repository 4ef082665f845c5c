/*
 * Turns a list index into a key by applying mapper to the item at that index.
 */
package app.ui

class IndexedKeyMapper(
    private val mapper: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = mapper(items[index])
}
