/*
 * Draws a centered bar waveform whose heights ease toward the latest amplitudes. A remembered list
 * holds smoothed values, and each new bars list applies one easing step. The Canvas then draws the
 * newest values that fit, each bar with a gradient and loud bars with a glow.
 */
package app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Vertically centered waveform with a soft vertical gradient and subtle glow on peaks.
 */
@Composable
fun Waveform(
    bars: List<Float>,
    modifier: Modifier = Modifier,
    barStartColor: Color = MaterialTheme.colorScheme.primary,
    highlightColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f),
    barEndColor: Color = MaterialTheme.colorScheme.tertiary,
) {
    // Survives recomposition, so easing continues from the previous heights instead of restarting.
    val smooth = remember { mutableStateListOf<Float>() }
    LaunchedEffect(bars) {
        // Resizes the list to bars.size first, and new slots start at 0 so they rise in.
        while (smooth.size < bars.size) smooth.add(0f)
        while (smooth.size > bars.size) smooth.removeAt(smooth.lastIndex)
        for (i in bars.indices) {
            val t = bars[i]
            val prev = smooth[i]
            // Moves 40% toward a higher target and 45% toward a lower one, so 0→1 gives 0.4 and
            // 1→0 gives 0.55.
            smooth[i] = prev + (t - prev) * if (t > prev) 0.4f else 0.45f
        }
    }

    Canvas(modifier.fillMaxWidth().height(120.dp)) {
        val w = size.width
        val h = size.height

        // Stable geometry: cap visible bars and center horizontally when underfilled.
        val barW = 5.dp.toPx()
        val gap = 3.dp.toPx()
        val step = barW + gap
        val radius = CornerRadius(barW / 2, barW / 2)

        // Fits at least one bar; with 8 dp per step, a 400 dp width fits 50 bars.
        val maxVisibleBars = (w / step).toInt().coerceAtLeast(1)
        // When there are too many values, the newest ones are kept and drawn rightmost.
        val visible: List<Float> = if (smooth.size > maxVisibleBars) smooth.takeLast(maxVisibleBars) else smooth.toList()
        val rightEdge = visible.size * step
        // Centers an underfilled strip, so 10 bars at 8 dp on a 400 dp width start at 160 dp.
        val startX = (w - rightEdge) / 2f

        for (i in visible.indices) {
            val amp = visible[i]
            // Treats amp as a fraction of the height, with a 3 dp minimum so silent bars stay
            // visible.
            val barH = (amp * h).coerceAtLeast(3.dp.toPx())
            val yCenter = h / 2
            val top = yCenter - barH / 2

            // Draw a subtle glow behind strong peaks
            if (amp > 0.45f) {
                // Scales the glow from 0 at 0.45 to full at 1.0, so amp 0.725 gives 0.5 and is
                // drawn at alpha 0.225.
                val glowAlpha = ((amp - 0.45f) / 0.55f).coerceIn(0f, 1f)
                val glowPad = 3.dp.toPx()
                drawRoundRect(
                    color = highlightColor.copy(alpha = glowAlpha * 0.45f),
                    topLeft = Offset(startX + i * step - glowPad / 2, top - glowPad / 2),
                    size = Size(barW + glowPad, barH + glowPad),
                    cornerRadius = CornerRadius((barW + glowPad) / 2, (barW + glowPad) / 2),
                )
            }
            // The gradient spans only this bar, so every bar shows both colors whatever its
            // height.
            val brush = Brush.verticalGradient(
                colors = listOf(barStartColor, barEndColor),
                startY = top,
                endY = top + barH
            )
            drawRoundRect(
                brush = brush,
                topLeft = Offset(startX + i * step, top),
                size = Size(barW, barH),
                cornerRadius = radius
            )
        }
    }
}
