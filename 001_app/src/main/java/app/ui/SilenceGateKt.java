package app.ui;

public final class SilenceGateKt {
    /**
     * True only when neither stopped nor paused, at least one source is
     * enabled, and every enabled source has been silent for at least
     * [maxSilentMs]. A disabled source does not hold the decision back;
     * if both are disabled the result is false.
     */
    public static final boolean shouldSkip(boolean isStopped, boolean isPaused, boolean micEnabled, boolean systemEnabled, int micSilentMs, int systemSilentMs, int maxSilentMs) {
        if (isStopped || isPaused) {
            return false;
        }
        if (!micEnabled && !systemEnabled) {
            return false;
        }
        if (micEnabled && micSilentMs < maxSilentMs) {
            return false;
        }
        if (systemEnabled && systemSilentMs < maxSilentMs) {
            return false;
        }
        return true;
    }

    /**
     * Bit 64 in mask means maxSilentMs was omitted and defaults to 900.
     */
    public static boolean shouldSkip$default(boolean isStopped, boolean isPaused, boolean micEnabled, boolean systemEnabled, int micSilentMs, int systemSilentMs, int maxSilentMs, int mask, Object handler) {
        if ((mask & 64) != 0) {
            maxSilentMs = 900;
        }
        return shouldSkip(isStopped, isPaused, micEnabled, systemEnabled, micSilentMs, systemSilentMs, maxSilentMs);
    }
}
