package app.ui

/**
 * During rendering, attackMs and releaseMs are each capped at half the segment's samples.
 */
data class ToneSegment(
    val startFreqHz: Double,
    val endFreqHz: Double = startFreqHz,  // equal to startFreqHz for a constant pitch
    val durationMs: Int,
    val harmonicAmplitude: Double = 0.0,  // 0.0 = pure sine, 0.5 = strong 2nd harmonic
    val attackMs: Int = 5,
    val releaseMs: Int = 30,
    val amplitude: Double = 0.5,
)
