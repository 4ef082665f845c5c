package app.ui

/**
 * Key function that gives every item a null key, so items are keyed by position.
 */
internal object NullKeyFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
