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
 * themeColor26), plus the shapes and typography AppTheme passes on.
 */
private fun themeColor(packed: Long) = Color(packed.toULong())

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
internal val ColorSurfaceVariant: Color = themeColor(ThemeColors.getThemeColor3())
internal val ColorOnSurfaceVariant: Color = themeColor(ThemeColors.getThemeColor21())
internal val ColorOutline: Color = themeColor(ThemeColors.getThemeColor22())
internal val ColorOutlineVariant: Color = themeColor(ThemeColors.getThemeColor23())
internal val ColorInverseSurface: Color = themeColor(ThemeColors.getThemeColor24())
internal val ColorInverseOnSurface: Color = themeColor(ThemeColors.getThemeColor25())
internal val ColorSurfaceHigh: Color = themeColor(ThemeColors.getThemeColor4())
internal val ColorSurfaceLow: Color = themeColor(ThemeColors.getThemeColor2())

internal val shapes = Shapes()

internal val typography = Typography()

internal val extendedTypography = ExtendedTypography(
    timerDisplay = TextStyle(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Medium, fontSize = 32.sp),
    appNameTitle = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 18.sp),
    tokenCounter = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 12.sp),
    sectionTitle = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 14.sp),
    smallLabel = TextStyle(fontSize = 11.sp),
)

/** The extended text styles AppTheme provides. */
val LocalExtendedTypography = staticCompositionLocalOf { extendedTypography }
