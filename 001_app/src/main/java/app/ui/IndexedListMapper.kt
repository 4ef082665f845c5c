package app.ui

// Maps a list index to the value the given function produces for the element at that index.
class IndexedListMapper<E, F>(
    private val function: (F) -> E,
    private val list: List<F>,
) : (Int) -> E {
    /**
     * Applies the function lazily on each call; an index outside the list throws.
     */
    fun getItem(i: Int): E = function(list[i])

    fun mapItem(index: Int): E = function(list[index])

    override fun invoke(p1: Int): E = getItem(p1)
}
