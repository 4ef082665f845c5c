/*
 * Picks a PendingAction: WAIT with no tick or no taskbar, DROP for a tick over 1800000 ms old or
 * when not capturing, else ACTIVATE.
 */
package app.ui;

public final class ActivationStateKt {
    public static final PendingAction decideState(Long tickedAtMs, long nowMs, boolean taskbarAttached, boolean capturing) {
        if (tickedAtMs == null) {
            return PendingAction.WAIT;
        }
        // A tick older than 30 minutes is dropped.
        return nowMs - tickedAtMs.longValue() > 1800000 ? PendingAction.DROP : !taskbarAttached ? PendingAction.WAIT : capturing ? PendingAction.ACTIVATE : PendingAction.DROP;
    }
}
