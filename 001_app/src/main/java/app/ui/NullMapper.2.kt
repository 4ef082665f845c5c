package app.ui

/**
 * A function object that ignores its argument and always returns null.
 */
public object NullMapper : Function1<Any?, Nothing?> {
  override fun invoke(value: Any?): Nothing? = mapToNull(value)

  public fun mapToNull(value: Any?): Nothing? = null
}
