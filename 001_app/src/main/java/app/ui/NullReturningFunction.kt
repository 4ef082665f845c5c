package app.ui

/** Function that ignores its argument and always returns null. */
object NullReturningFunction : (Any?) -> Any? {
    /**
     * Every argument, including null, gives null.
     */
    override operator fun invoke(argument: Any?): Any? = null
}
