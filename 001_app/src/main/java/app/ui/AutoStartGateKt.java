package app.ui;

/**
 * Auto-start gate. True only when auto-start is enabled, nothing is
 * already recording, the mic flag is set, at least 320000 bytes were
 * captured, at least [minElapsedSec] have elapsed, and, when the system
 * flag is set, the system value does not exceed 15.
 */
public final class AutoStartGateKt {
    /**
     * Example: 320000 bytes and 180 seconds elapsed pass when the other conditions hold.
     */
    public static final boolean canStart(boolean autoStartEnabled, boolean alreadyRecording, boolean isMicSilent, boolean isSystemSilent, long totalBytesCaptured, int elapsedRecordingSec, int systemAudioSilenceSec, int minElapsedSec) {
        if (!autoStartEnabled || alreadyRecording || !isMicSilent) {
            return false;
        }
        if (totalBytesCaptured < 320000) {
            return false;
        }
        if (elapsedRecordingSec < minElapsedSec) {
            return false;
        }
        // Limit of 15 applies only when the system flag is set.
        if (isSystemSilent && systemAudioSilenceSec > 15) {
            return false;
        }
        return true;
    }

    public static boolean canStart$default(boolean autoStartEnabled, boolean alreadyRecording, boolean isMicSilent, boolean isSystemSilent, long totalBytesCaptured, int elapsedRecordingSec, int systemAudioSilenceSec, int minElapsedSec, int mask, Object handler) {
        // Bit 128 in mask means minElapsedSec was omitted and defaults to 180.
        if ((mask & 128) != 0) {
            minElapsedSec = 180;
        }
        return canStart(autoStartEnabled, alreadyRecording, isMicSilent, isSystemSilent, totalBytesCaptured, elapsedRecordingSec, systemAudioSilenceSec, minElapsedSec);
    }
}
