package app.ui

/** One speaker's text under the label it is shown with. */
data class SpeakerLine(val id: Int, val label: String, val text: String)
