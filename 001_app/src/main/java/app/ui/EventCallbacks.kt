package app.ui

// Callback that forwards events and their properties to Analytics.
object EventCallbacks {
    /**
     * Replaceable only inside this object; by default every event goes straight to
     * Analytics.capture.
     */
    var eventCallback: (String, Map<String, Any?>) -> Unit = { event, props -> Analytics.capture(event, props) }
        private set

}
