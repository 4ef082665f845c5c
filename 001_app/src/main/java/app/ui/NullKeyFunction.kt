package app.ui

object NullKeyFunction {
    /**
     * Always returns null, whatever the item.
     */
    fun keyOf(item: Any?): Any? = null
}
