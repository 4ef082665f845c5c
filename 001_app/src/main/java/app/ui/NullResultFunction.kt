package app.ui

/**
 * Function object that ignores its argument and always returns null.
 */
object NullResultFunction : (Any?) -> Any? {
	fun returnNull(o: Any?): Nothing? = null

	override fun invoke(o: Any?): Any? = returnNull(o)
}
