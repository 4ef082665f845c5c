/*
 * Applies function to the list element at a given index.
 */
package app.ui

class IndexedListMapperCopy<E, F>(
    private val function: (F) -> E,
    private val list: List<F>,
) : (Int) -> E {
    fun getItem(i: Int): E = function(list[i])

    override fun invoke(p1: Int): E = getItem(p1)
}
