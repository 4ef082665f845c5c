package app.ui

/**
 * Function object that ignores its argument and always returns null. As the default content type
 * for lazy list items it puts all items under one content type.
 */
object NullResultFunction : (Any?) -> Any? {
	fun returnNull(o: Any?): Nothing? = null

	/**
	 * The argument is ignored, so every input maps to null.
	 */
	fun nullResult(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null

	override fun invoke(o: Any?): Any? = returnNull(o)
}
