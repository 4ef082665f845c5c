package app.ui

// Function that yields null for any input.
object NullResultFunction : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so every input maps to null.
     */
    fun nullResult(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null

    override fun invoke(p1: Any?): Nothing? = nullResult(p1)
}
