package app.ui

/**
 * The gap goes only between segments, never after the last, and is truncated to whole samples.
 */
data class Tone(
    val segments: List<ToneSegment>,
    val gapMs: Int,             // silence between segments, ms
)
