package app.ui

/**
 * A single keyword trigger.
 * [keyword] is the key, [phrase] is the trigger phrase, [speakerId] who said it.
 */
data class Detection(val keyword: String, val phrase: String, val speakerId: Int)
