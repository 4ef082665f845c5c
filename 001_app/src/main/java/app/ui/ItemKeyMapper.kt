/*
 * Returns the key for items[i] by applying keyFunction to it.
 */
package app.ui

class ItemKeyMapper(private val keyFunction: (Any?) -> Any?, private val items: List<Any?>) {
    fun keyAt(i: Int): Any? = keyFunction(items[i])
}
