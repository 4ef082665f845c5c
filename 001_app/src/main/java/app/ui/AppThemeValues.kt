/*
 * Builds the theme values once, as top-level vals set when this file's class first loads, unlike
 * AppColors, whose getters read ThemeColors again on every access. Each packed Long from
 * ThemeColors is taken bit for bit as Compose's own Color value through toULong, so it must
 * already be in Color's packed format rather than a plain ARGB number. style() gives every text
 * style the default font family, so only size, weight, spacing and line height differ between
 * them.
 */
package app.ui

import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/*
 * The dark scheme's roles over ThemeColors' numbered colors (a Material 3 dark palette around
 * themeColor26), plus the shapes and typography AppTheme passes on (the values of the Java theme
 * files AppShapes and AppTypography, which call Compose through mangled names javac cannot reach).
 */
private fun themeColor(packed: Long) = Color(packed.toULong())

/**
 * Several roles reuse entries that AppColors also names: primary is themeColor5, the same entry as
 * AppColors.brand500 and fieldIndicatorFocused, so editing that entry changes all three.
 */
internal val ColorPrimary: Color = themeColor(ThemeColors.getThemeColor5())
internal val ColorOnPrimary: Color = themeColor(ThemeColors.getThemeColor6())
internal val ColorPrimaryContainer: Color = themeColor(ThemeColors.getThemeColor7())
internal val ColorOnPrimaryContainer: Color = themeColor(ThemeColors.getThemeColor8())
internal val ColorInversePrimary: Color = themeColor(ThemeColors.getThemeColor26())
internal val ColorSecondary: Color = themeColor(ThemeColors.getThemeColor9())
internal val ColorSecondaryContainer: Color = themeColor(ThemeColors.getThemeColor10())
internal val ColorOnSecondaryContainer: Color = themeColor(ThemeColors.getThemeColor11())
internal val ColorTertiary: Color = themeColor(ThemeColors.getThemeColor12())
internal val ColorOnTertiary: Color = themeColor(ThemeColors.getThemeColor13())
internal val ColorTertiaryContainer: Color = themeColor(ThemeColors.getThemeColor14())
internal val ColorOnTertiaryContainer: Color = themeColor(ThemeColors.getThemeColor15())
internal val ColorError: Color = themeColor(ThemeColors.getThemeColor16())
internal val ColorOnError: Color = themeColor(ThemeColors.getThemeColor17())
internal val ColorErrorContainer: Color = themeColor(ThemeColors.getThemeColor18())
internal val ColorOnErrorContainer: Color = themeColor(ThemeColors.getThemeColor19())
internal val ColorBackground: Color = themeColor(ThemeColors.getThemeColor1())
internal val ColorOnBackground: Color = themeColor(ThemeColors.getThemeColor20())
/**
 * Surface variant (3), surface high (4) and surface low (2) are the entries AppColors uses for
 * fieldContainer and cardColor, fieldContainerFocused, and panelBackground, which keeps the
 * Material scheme and the screens' direct colours in step.
 */
internal val ColorSurfaceVariant: Color = themeColor(ThemeColors.getThemeColor3())
internal val ColorOnSurfaceVariant: Color = themeColor(ThemeColors.getThemeColor21())
internal val ColorOutline: Color = themeColor(ThemeColors.getThemeColor22())
internal val ColorOutlineVariant: Color = themeColor(ThemeColors.getThemeColor23())
internal val ColorInverseSurface: Color = themeColor(ThemeColors.getThemeColor24())
internal val ColorInverseOnSurface: Color = themeColor(ThemeColors.getThemeColor25())
internal val ColorSurfaceHigh: Color = themeColor(ThemeColors.getThemeColor4())
internal val ColorSurfaceLow: Color = themeColor(ThemeColors.getThemeColor2())

// Material's default shapes: 4, 8, 12, 16 and 28 dp from extraSmall to extraLarge (AppShapes.java).
internal val shapes = Shapes()

// The type scale and extra styles of AppTypography.java: size, weight, letter spacing, line height.
private fun style(size: Int, weight: FontWeight, spacing: Double, lineHeight: Int) = TextStyle(
    fontSize = size.sp, fontWeight = weight, fontFamily = FontFamily.Default,
    letterSpacing = spacing.sp, lineHeight = lineHeight.sp,
)

/**
 * The spacing argument is in sp, not em, so displayLarge tightens by a quarter sp while
 * bodyMedium, at 14 sp with a 20 sp line height, opens by 0.25 sp. Only titleLarge and titleMedium
 * are bold; titleSmall and the three label styles use Medium weight.
 */
internal val typography = Typography(
    displayLarge = style(57, FontWeight.Normal, -0.25, 64),
    displayMedium = style(45, FontWeight.Normal, 0.0, 52),
    displaySmall = style(36, FontWeight.Normal, 0.0, 44),
    headlineLarge = style(32, FontWeight.Normal, 0.0, 40),
    headlineMedium = style(28, FontWeight.Normal, 0.0, 36),
    headlineSmall = style(24, FontWeight.Normal, 0.0, 32),
    titleLarge = style(22, FontWeight.Bold, 0.0, 28),
    titleMedium = style(16, FontWeight.Bold, 0.15, 24),
    titleSmall = style(14, FontWeight.Medium, 0.1, 20),
    bodyLarge = style(16, FontWeight.Normal, 0.5, 24),
    bodyMedium = style(14, FontWeight.Normal, 0.25, 20),
    bodySmall = style(12, FontWeight.Normal, 0.4, 16),
    labelLarge = style(14, FontWeight.Medium, 0.1, 20),
    labelMedium = style(12, FontWeight.Medium, 0.5, 16),
    labelSmall = style(11, FontWeight.Medium, 0.5, 16),
)

/**
 * Styles outside Material's scale, such as the 58 sp bold timerDisplay. This same instance is what
 * LocalExtendedTypography yields when no provider sits above, because its staticCompositionLocalOf
 * factory returns it.
 */
internal val extendedTypography = ExtendedTypography(
    timerDisplay = style(58, FontWeight.Bold, 0.0, 64),
    appNameTitle = style(20, FontWeight.Bold, 0.0, 24),
    tokenCounter = style(18, FontWeight.Normal, 0.0, 24),
    sectionTitle = style(20, FontWeight.Normal, 0.0, 28),
    smallLabel = style(12, FontWeight.Normal, 0.0, 16),
)

/** The extended text styles AppTheme provides. */
val LocalExtendedTypography = staticCompositionLocalOf { extendedTypography }
