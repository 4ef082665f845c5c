package app.ui;

public final class ThresholdKt {
    /**
     * True when [hasSpeech] is set; otherwise true only when [words]
     * reaches [minWords].
     */
    public static final boolean meetsThreshold(int words, int minWords, boolean hasSpeech) {
        // Speech passes regardless of word count, even at 0 words.
        if (hasSpeech) {
            return true;
        }
        return words >= minWords;
    }
}
