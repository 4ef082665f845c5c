package app.ui;

/**
 * Counts how many times in a row the same value has been tracked;
 * the count resets to 0 whenever the value changes.
 */
public final class RepeatCounter {
    /**
     * MAX_REPEATS is not used inside this class.
     */
    public static final int MAX_REPEATS = 8;

    /**
     * Starting at -1 makes the first value tracked, unless it is -1, reset the count to 0.
     */
    private long lastValue = -1;
    private int count;

    /**
     * Returns 0 for a new value, then 1, 2 and so on for each repeat.
     */
    public final int track(long x) {
        if (x != this.lastValue) {
            this.lastValue = x;
            this.count = 0;
        } else {
            this.count++;
        }
        return this.count;
    }
}
