/*
 * Defines the app's one dark Material 3 color scheme and a theme composable that wraps content in
 * it. AppTheme first provides the extended typography and text-selection colors through
 * composition locals. It then applies MaterialTheme with the fixed dark colors, shapes and
 * typography, so each descendant can read both layers.
 */
package app.ui

import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/**
 * Surface roles reuse the background colors: surface and surfaceDim equal ColorBackground, and
 * onSurface equals ColorOnBackground, so surfaces blend with the background.
 */
private val darkColors = darkColorScheme(
    primary = ColorPrimary,
    onPrimary = ColorOnPrimary,
    primaryContainer = ColorPrimaryContainer,
    onPrimaryContainer = ColorOnPrimaryContainer,
    inversePrimary = ColorInversePrimary,
    secondary = ColorSecondary,
    onSecondary = Color.White,
    secondaryContainer = ColorSecondaryContainer,
    onSecondaryContainer = ColorOnSecondaryContainer,
    tertiary = ColorTertiary,
    onTertiary = ColorOnTertiary,
    tertiaryContainer = ColorTertiaryContainer,
    onTertiaryContainer = ColorOnTertiaryContainer,
    background = ColorBackground,
    onBackground = ColorOnBackground,
    surface = ColorBackground,
    onSurface = ColorOnBackground,
    surfaceVariant = ColorSurfaceVariant,
    onSurfaceVariant = ColorOnSurfaceVariant,
    inverseSurface = ColorInverseSurface,
    inverseOnSurface = ColorInverseOnSurface,
    error = ColorError,
    onError = ColorOnError,
    errorContainer = ColorErrorContainer,
    onErrorContainer = ColorOnErrorContainer,
    outline = ColorOutline,
    outlineVariant = ColorOutlineVariant,
    scrim = Color(0xFF000000),
    surfaceBright = Color(0xFF282C36),
    surfaceContainer = ColorSurfaceVariant,
    surfaceDim = ColorBackground,
    surfaceContainerHigh = ColorSurfaceHigh,
    surfaceContainerHighest = Color(0xFF282C36),
    surfaceContainerLow = ColorSurfaceLow,
    surfaceContainerLowest = Color(0xFF060810),
)

/**
 * Every call applies the same dark scheme; nothing here selects a light variant.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Selection handles use ColorPrimary, and the highlight behind selected text is that color at
    // 40% alpha.
    CompositionLocalProvider(
        LocalExtendedTypography provides extendedTypography,
        LocalTextSelectionColors provides TextSelectionColors(
            handleColor = ColorPrimary,
            backgroundColor = ColorPrimary.copy(alpha = 0.4f),
        ),
    ) {
        // MaterialTheme sits inside the provider, so content sees both the custom locals and the
        // Material values.
        MaterialTheme(
            colorScheme = darkColors,
            shapes = shapes,
            typography = typography,
            content = content,
        )
    }
}
