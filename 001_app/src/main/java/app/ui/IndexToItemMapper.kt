package app.ui

/** Maps an index [i] to `function(list[i])`. */
class IndexToItemMapper(
    private val function: (Any?) -> Any?,
    private val list: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when i is outside the list.
     */
    override fun invoke(i: Int): Any? = function(list[i])
}
