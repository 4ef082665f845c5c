/*
 * Maps a list index to a result by transforming the item stored there.
 */
package app.ui

public class ListItemMapper<out T, out R>(
  private val transform: Function1<T, R>,
  private val items: List<T>,
) : Function1<Int, R> {
  override fun invoke(index: Int): R = transformAt(index)

  public fun transformAt(index: Int): R = transform.invoke(items[index])
}
