/*
 * Plain value type for one transcript entry.
 */
package app.ui

/**
 * The text timestamp is nullable while timestampMs is always set.
 */
data class TranscriptUiModel(val speakerId: Int, val text: String, val timestamp: String?, val timestampMs: Long)
