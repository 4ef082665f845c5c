/*
 * Builds one Material 3 Shapes set of rounded corners and exposes it through a static getter, so
 * every caller shares the same instance.
 */
package app.ui;

import androidx.compose.foundation.shape.CornerBasedShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.Shapes;
import androidx.compose.ui.unit.Dp;

public final class AppShapes {
    /**
     * Shapes takes its sizes in order from extraSmall to extraLarge, so the corners run 4, 8, 12,
     * 16 and 28 dp.
     */
    private static final Shapes shapes = new Shapes(
        (CornerBasedShape) (Object) RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(4)),
        (CornerBasedShape) (Object) RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(8)),
        (CornerBasedShape) (Object) RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(12)),
        (CornerBasedShape) (Object) RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(16)),
        (CornerBasedShape) (Object) RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(28))
    );

    public static final Shapes getShapes() {
        return shapes;
    }
}
