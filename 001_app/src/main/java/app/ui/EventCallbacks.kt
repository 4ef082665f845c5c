package app.ui

// Callback that forwards events and their properties to EventTracker.
object EventCallbacks {
    /**
     * Replaceable only inside this object; by default every event goes straight to
     * EventTracker.track.
     */
    var eventCallback: (String, Map<String, Any>) -> Unit = { event, props -> EventTracker.track(event, props) }
        private set

}
