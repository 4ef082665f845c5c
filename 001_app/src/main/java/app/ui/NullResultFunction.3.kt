package app.ui

// Default content type for lazy list items: every item gets a null content type.
internal object NullResultFunction : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items under one content type.
     */
    override fun invoke(v: Any?): Nothing? = null
}
