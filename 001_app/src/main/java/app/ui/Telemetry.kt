/*
 * Thin facade that forwards session, identity, event and flush calls to Analytics. The exception
 * is dispatchEvent, which goes to the EventCallbacks handler.
 */
package app.ui

object Telemetry {
    fun startSession() = Analytics.clearUnlisted()

    fun setSessionProperties(props: Map<String, Any?>) = Analytics.register(props)

    fun setUserId(id: String, additionalProperties: Map<String, Any?> = emptyMap()) =
        Analytics.identify(id, additionalProperties)

    fun event(eventName: String, props: Map<String, Any?>) = Analytics.capture(eventName, props)

    fun dispatchEvent(event: String, properties: Map<String, Any?> = emptyMap()) = EventCallbacks.eventCallback.invoke(event, properties)

    fun flush() = Analytics.flush()
}
