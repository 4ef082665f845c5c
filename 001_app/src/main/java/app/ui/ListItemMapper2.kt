/*
 * Transforms the item at list index i; both type parameters are invariant here.
 */
package app.ui

public class ListItemMapper2<T, R>(
    private val transform: Function1<T, R>,
    private val items: List<T>,
) : Function1<Int, R> {
    override fun invoke(i: Int): R = transformAt(i)

    public fun transformAt(i: Int): R = transform(items[i])
}
