package app.ui

/** Function that ignores its argument and always returns null. */
object NullValueFunctionTwo : (Any?) -> Any? {

    fun toNull(value: Any?): Nothing? = null

    override fun invoke(p1: Any?): Nothing? {
        // The argument is accepted only to satisfy the function type and is discarded.
        return toNull(p1)
    }
}
