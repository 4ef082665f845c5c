package app.ui

/** Maps any element to null. */
object NullMapper : (Any?) -> Nothing? {
    /**
     * Ignores its argument; the return type only admits null.
     */
    override fun invoke(it: Any?): Nothing? = mapToNull(it)

    fun mapToNull(value: Any?): Nothing? = null
}
