/*
 * Defines the app's text styles as two sets, each built once as a static field: a full Material 3
 * Typography of fifteen styles and an ExtendedTypography of five more. The extended set is also
 * published through a static composition local whose default is that same instance, so composables
 * can read it even when no provider sets a value. Callers get the standard set from getTypography
 * and can hand it to a Material theme. They get the extended set either directly or through the
 * local.
 */
package app.ui;

import androidx.compose.material3.Typography;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

/**
 * Nothing here changes after class initialization, so the getters can be called from any thread
 * and from outside composition.
 */
public final class AppTypography {
    /**
     * Serves as the composition local's default factory and returns the shared static instance. A
     * read with no provider above it therefore gets the same object that getExtendedTypography
     * returns.
     */
    private static final ExtendedTypography defaultExtendedTypography() {
        return extendedTypography;
    }

    /**
     * The arguments follow Typography's parameter order, displayLarge first and labelSmall last,
     * as the inline labels mark, so moving an entry moves it into a different role. Within each
     * TextStyle the second argument is font size, the third weight, the eighth letter spacing and
     * the eighteenth line height, and every style keeps the default font family. For example,
     * displayLarge is 57 sp on a 64 sp line with -0.25 sp letter spacing, while labelSmall is 11
     * sp on 16 sp. titleLarge and titleMedium are bold, titleSmall and the label styles are
     * medium, and the rest are normal.
     */
    private static final Typography typography = new Typography(
        /* displayLarge */
        new TextStyle(0L, TextUnitKt.getSp(57), FontWeight.Companion.getNormal(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(-0.25), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(64), null, null, null, 0, 0, null, 16645977, null),
        /* displayMedium */
        new TextStyle(0L, TextUnitKt.getSp(45), FontWeight.Companion.getNormal(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(52), null, null, null, 0, 0, null, 16645977, null),
        /* displaySmall */
        new TextStyle(0L, TextUnitKt.getSp(36), FontWeight.Companion.getNormal(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(44), null, null, null, 0, 0, null, 16645977, null),
        /* headlineLarge */
        new TextStyle(0L, TextUnitKt.getSp(32), FontWeight.Companion.getNormal(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(40), null, null, null, 0, 0, null, 16645977, null),
        /* headlineMedium */
        new TextStyle(0L, TextUnitKt.getSp(28), FontWeight.Companion.getNormal(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(36), null, null, null, 0, 0, null, 16645977, null),
        /* headlineSmall */
        new TextStyle(0L, TextUnitKt.getSp(24), FontWeight.Companion.getNormal(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(32), null, null, null, 0, 0, null, 16645977, null),
        /* titleLarge */
        new TextStyle(0L, TextUnitKt.getSp(22), FontWeight.Companion.getBold(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(28), null, null, null, 0, 0, null, 16645977, null),
        /* titleMedium */
        new TextStyle(0L, TextUnitKt.getSp(16), FontWeight.Companion.getBold(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0.15), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(24), null, null, null, 0, 0, null, 16645977, null),
        /* titleSmall */
        new TextStyle(0L, TextUnitKt.getSp(14), FontWeight.Companion.getMedium(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0.1), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(20), null, null, null, 0, 0, null, 16645977, null),
        /* bodyLarge */
        new TextStyle(0L, TextUnitKt.getSp(16), FontWeight.Companion.getNormal(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0.5), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(24), null, null, null, 0, 0, null, 16645977, null),
        /* bodyMedium */
        new TextStyle(0L, TextUnitKt.getSp(14), FontWeight.Companion.getNormal(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0.25), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(20), null, null, null, 0, 0, null, 16645977, null),
        /* bodySmall */
        new TextStyle(0L, TextUnitKt.getSp(12), FontWeight.Companion.getNormal(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0.4), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(16), null, null, null, 0, 0, null, 16645977, null),
        /* labelLarge */
        new TextStyle(0L, TextUnitKt.getSp(14), FontWeight.Companion.getMedium(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0.1), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(20), null, null, null, 0, 0, null, 16645977, null),
        /* labelMedium */
        new TextStyle(0L, TextUnitKt.getSp(12), FontWeight.Companion.getMedium(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0.5), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(16), null, null, null, 0, 0, null, 16645977, null),
        /* labelSmall */
        new TextStyle(0L, TextUnitKt.getSp(11), FontWeight.Companion.getMedium(), null, null,
                (FontFamily) (Object) FontFamily.Companion.getDefault(), null, TextUnitKt.getSp(0.5), null, null,
                null, 0L, null, null, null, 0, 0, TextUnitKt.getSp(16), null, null, null, 0, 0, null, 16645977, null)
    );

    /**
     * Five extra styles beyond the Material set, passed in ExtendedTypography's constructor order.
     * They are 58 sp bold on a 64 sp line, 20 sp bold on 24, 18 sp normal on 24, 20 sp normal on
     * 28 and 12 sp normal on 16, all with zero letter spacing. Each style's role comes from its
     * position, so reordering them changes which slot gets which style.
     */
    private static final ExtendedTypography extendedTypography = new ExtendedTypography(
            new TextStyle(
            0L,
            TextUnitKt.getSp(58),
            FontWeight.Companion.getBold(),
            null,
            null,
            (FontFamily) (Object) FontFamily.Companion.getDefault(),
            null,
            TextUnitKt.getSp(0),
            null,
            null,
            null,
            0L,
            null,
                null,
                null,
            0,
            0,
            TextUnitKt.getSp(64),
                null,
                null,
                null,
            0,
            0,
                null,
            16645977,
                null
        ),
            new TextStyle(
            0L,
            TextUnitKt.getSp(20),
            FontWeight.Companion.getBold(),
            null,
            null,
            (FontFamily) (Object) FontFamily.Companion.getDefault(),
            null,
            TextUnitKt.getSp(0),
            null,
            null,
            null,
            0L,
            null,
                null,
                null,
            0,
            0,
            TextUnitKt.getSp(24),
                null,
                null,
                null,
            0,
            0,
                null,
            16645977,
                null
        ),
            new TextStyle(
            0L,
            TextUnitKt.getSp(18),
            FontWeight.Companion.getNormal(),
            null,
            null,
            (FontFamily) (Object) FontFamily.Companion.getDefault(),
            null,
            TextUnitKt.getSp(0),
            null,
            null,
            null,
            0L,
            null,
                null,
                null,
            0,
            0,
            TextUnitKt.getSp(24),
                null,
                null,
                null,
            0,
            0,
                null,
            16645977,
                null
        ),
        new TextStyle(
            0L,
            TextUnitKt.getSp(20),
            FontWeight.Companion.getNormal(),
            null,
            null,
            (FontFamily) (Object) FontFamily.Companion.getDefault(),
            null,
            TextUnitKt.getSp(0),
            null,
            null,
            null,
            0L,
            null,
                null,
                null,
            0,
            0,
            TextUnitKt.getSp(28),
                null,
                null,
                null,
            0,
            0,
                null,
            16645977,
                null
        ),
            new TextStyle(
            0L,
            TextUnitKt.getSp(12),
            FontWeight.Companion.getNormal(),
            null,
            null,
            (FontFamily) (Object) FontFamily.Companion.getDefault(),
            null,
            TextUnitKt.getSp(0),
            null,
            null,
            null,
            0L,
            null,
                null,
                null,
            0,
            0,
            TextUnitKt.getSp(16),
                null,
                null,
                null,
            0,
            0,
                null,
            16645977,
                null
        )
    );

    /**
     * staticCompositionLocalOf does not track individual reads, so providing a different
     * ExtendedTypography recomposes the whole subtree under the provider. That suits a value set
     * once per theme. With no provider, reads fall back to defaultExtendedTypography.
     */
    private static final ProvidableCompositionLocal<ExtendedTypography> localExtendedTypography = CompositionLocalKt.staticCompositionLocalOf(AppTypography::defaultExtendedTypography);

    /**
     * Returns the shared Material set; every call gives the same instance.
     */
    public static final Typography getTypography() {
        return typography;
    }

    /**
     * Returns the same instance the composition local yields by default, so code outside
     * composition sees the values a composable gets when no provider is set.
     */
    public static final ExtendedTypography getExtendedTypography() {
        return extendedTypography;
    }

    /**
     * Wrap content in a CompositionLocalProvider with this local to swap in another
     * ExtendedTypography; reads below it then see the provided value.
     */
    public static final ProvidableCompositionLocal<ExtendedTypography> getLocalExtendedTypography() {
        return localExtendedTypography;
    }
}
