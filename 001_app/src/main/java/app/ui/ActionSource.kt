package app.ui

/**
 * Sequenze di toni già pronte.
 */
object ActionSource {

    /** Sei note acute alternate, l'ultima più lunga. */
    val alert = Tone(
        segments = listOf(
            ToneSegment(startFreqHz = 1760.0, durationMs = 95, harmonicAmplitude = 0.45, attackMs = 1, releaseMs = 25, amplitude = 0.80),
            ToneSegment(startFreqHz = 2349.0, durationMs = 95, harmonicAmplitude = 0.45, attackMs = 1, releaseMs = 25, amplitude = 0.80),
            ToneSegment(startFreqHz = 1760.0, durationMs = 95, harmonicAmplitude = 0.45, attackMs = 1, releaseMs = 25, amplitude = 0.80),
            ToneSegment(startFreqHz = 2349.0, durationMs = 95, harmonicAmplitude = 0.45, attackMs = 1, releaseMs = 25, amplitude = 0.80),
            ToneSegment(startFreqHz = 1760.0, durationMs = 95, harmonicAmplitude = 0.45, attackMs = 1, releaseMs = 25, amplitude = 0.80),
            ToneSegment(startFreqHz = 2349.0, durationMs = 280, harmonicAmplitude = 0.50, attackMs = 1, releaseMs = 110, amplitude = 0.82),
        ),
        gapMs = 35,
    )

    /** Campanello a tre note ascendenti. */
    val chime = Tone(
        segments = listOf(
            ToneSegment(startFreqHz = 880.0, durationMs = 180, harmonicAmplitude = 0.30, attackMs = 5, releaseMs = 70, amplitude = 0.70),
            ToneSegment(startFreqHz = 1109.0, durationMs = 180, harmonicAmplitude = 0.30, attackMs = 5, releaseMs = 70, amplitude = 0.70),
            ToneSegment(startFreqHz = 1319.0, durationMs = 320, harmonicAmplitude = 0.35, attackMs = 5, releaseMs = 180, amplitude = 0.75),
        ),
        gapMs = 60,
    )

    /** Tre note ripetute seguite da una nota più alta e lunga. */
    val fanfare = Tone(
        segments = listOf(
            ToneSegment(startFreqHz = 1568.0, durationMs = 100, harmonicAmplitude = 0.40, attackMs = 1, releaseMs = 30, amplitude = 0.75),
            ToneSegment(startFreqHz = 1568.0, durationMs = 100, harmonicAmplitude = 0.40, attackMs = 1, releaseMs = 30, amplitude = 0.75),
            ToneSegment(startFreqHz = 1568.0, durationMs = 100, harmonicAmplitude = 0.40, attackMs = 1, releaseMs = 30, amplitude = 0.75),
            ToneSegment(startFreqHz = 1976.0, durationMs = 220, harmonicAmplitude = 0.45, attackMs = 1, releaseMs = 90, amplitude = 0.78),
        ),
        gapMs = 70,
    )

    /** Note discendenti che terminano con una glissata verso il basso. */
    val warning = Tone(
        segments = listOf(
            ToneSegment(startFreqHz = 880.0, durationMs = 180, harmonicAmplitude = 0.35, attackMs = 3, releaseMs = 50, amplitude = 0.72),
            ToneSegment(startFreqHz = 659.0, durationMs = 200, harmonicAmplitude = 0.35, attackMs = 3, releaseMs = 50, amplitude = 0.72),
            ToneSegment(startFreqHz = 440.0, endFreqHz = 220.0, durationMs = 750, harmonicAmplitude = 0.30, attackMs = 5, releaseMs = 280, amplitude = 0.70),
        ),
        gapMs = 70,
    )
}
