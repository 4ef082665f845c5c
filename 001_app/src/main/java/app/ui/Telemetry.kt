package app.ui

fun startSession() = Analytics.clearUnlisted()

fun setSessionProperties(props: Map<String, Any>) = Analytics.register(props)

/**
 * Delegates to Analytics.identify, so the event name is passed as the identity argument.
 */
fun recordEvent(eventName: String, props: Map<String, Any>) = Analytics.identify(eventName, props)

fun dispatchEvent(eventName: String, props: Map<String, Any> = emptyMap()) = EventCallbacks.eventCallback.invoke(eventName, props)

fun stopSession() = Analytics.flush()
