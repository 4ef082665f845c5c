/*
 * Returns true only when both flags are false.
 */
package app.ui;

public final class NeitherKt {
    public static final boolean neither(boolean a, boolean b) {
        return !a && !b;
    }
}
