/*
 * Draws a Material 3 Surface with the theme's extraSmall shape and primary color around content
 * taken from PremiumBadge. It uses Compose's restartable pattern: check whether the modifier
 * changed, run or skip the body, then register a re-entry lambda.
 */
package app.ui;

import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.Unit;

public final class ThemedSurfaceKt {

    @FunctionKeyMeta(key = -616693147, startOffset = 1730, endOffset = 2546)
    public static final void themedSurface(Modifier modifier, Composer parentComposer, final int changed, final int defaults) {
        Composer composer = parentComposer.startRestartGroup(-616693147);
        // Bit 1 of the defaults mask means the caller left out the modifier.
        int modifierDefault = defaults & 1;
        int dirty = changed;
        // A defaulted modifier is marked static (6). Otherwise, unless the caller already reported
        // its state, it is marked different (4) or same (2) by comparison with the last
        // composition.
        if (modifierDefault != 0) {
            dirty |= 6;
        } else if ((changed & 6) == 0) {
            dirty |= composer.changed(modifier) ? 4 : 2;
        }
        // The body runs unless the modifier is same or static and the force bit is clear; for
        // example, dirty 2 or 6 with bit 0 unset skips.
        if (composer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
            if (modifierDefault != 0) {
                modifier = Modifier.Companion;
            }
            Shape shape = MaterialTheme.INSTANCE.getShapes(composer, MaterialTheme.$stable).getExtraSmall();
            long color = MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getPrimary_0d7_KjU();
            // Keeps only the modifier's change bits (mask 14), so Surface can skip on its own when
            // the modifier is unchanged.
            int surfaceFlags = (dirty & 14) | 12582912;
            SurfaceKt.Surface_T9BRK9s(
                    modifier,
                    shape,
                    color,
                    0L,
                    0.0f,
                    0.0f,
                    null,
                    PremiumBadge.INSTANCE.getPremiumBadgeContent(),
                    composer,
                    surfaceFlags,
                    120
            );
        } else {
            composer.skipToGroupEnd();
        }

        ScopeUpdateScope updateScope = composer.endRestartGroup();
        if (updateScope != null) {
            // The lambda needs an effectively final copy because modifier may have been reassigned
            // above. Passing the same defaults mask makes the re-run resolve the default again.
            final Modifier modifier2 = modifier;
            updateScope.updateScope((nextComposer, nextChanged) -> {
                // changed | 1 sets the force bit, so the re-run executes the body instead of
                // skipping it.
                themedSurface(modifier2, nextComposer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
                return Unit.INSTANCE;
            });
        }
    }
}
