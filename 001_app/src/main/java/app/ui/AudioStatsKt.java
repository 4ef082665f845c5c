package app.ui;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AudioStatsKt {
    /**
     * Per-source capture stats. A source's values are null when its capture
     * has not started; last-audio times are converted from milliseconds to
     * seconds and left null when negative.
     */
    public static final Map<String, Object> buildAudioStats(boolean micCaptureStarted, long micBytesCaptured, long micLastAudioAtMs, boolean systemCaptureStarted, long systemBytesCaptured, long systemLastAudioAtMs) {
        // Keys are always present; a value is null when not available. Example: 4500 ms becomes 4
        // seconds, rounded down.
        return MapsKt.mapOf(new Pair[]{TuplesKt.to("mic_bytes_captured", micCaptureStarted ? Long.valueOf(micBytesCaptured) : null), TuplesKt.to("mic_last_audio_at_sec", micCaptureStarted && micLastAudioAtMs >= 0 ? Long.valueOf(micLastAudioAtMs / 1000) : null), TuplesKt.to("system_bytes_captured", systemCaptureStarted ? Long.valueOf(systemBytesCaptured) : null), TuplesKt.to("system_last_audio_at_sec", systemCaptureStarted && systemLastAudioAtMs >= 0 ? Long.valueOf(systemLastAudioAtMs / 1000) : null)});
    }
}
