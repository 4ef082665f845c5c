/*
 * A key function that returns null for every item, through both invoke and keyOf.
 */
package app.ui

object NullKeyFunction : (Any?) -> Nothing? {
    fun keyOf(item: Any?): Any? = null

    override fun invoke(item: Any?): Nothing? = null
}
