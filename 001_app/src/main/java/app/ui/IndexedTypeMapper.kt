/*
 * Returns mapper's result for the item at the given index; an out-of-range index throws.
 */
package app.ui

class IndexedTypeMapper(private val mapper: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = mapper(items[index])
}
