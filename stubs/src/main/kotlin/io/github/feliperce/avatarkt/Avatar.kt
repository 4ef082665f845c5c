// Stand-in (stubs/) for the avatar library io.github.feliperce:avatarkt, which Maven Central does
// not serve: only what UserAvatar.kt calls — a generated avatar for a seed, drawn as the seed's
// initials on a colour chosen from the seed. Written from that caller.
package io.github.feliperce.avatarkt

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

enum class AvatarVariant(val saturation: Float, val lightness: Float) {
    WACKY(0.65f, 0.55f),
}

@Composable
fun Avatar(
    seed: String,
    variant: AvatarVariant,
    size: Dp,
    shape: Shape,
    modifier: Modifier = Modifier,
) {
    val hue = Math.floorMod(seed.hashCode(), 360).toFloat()
    val initials = seed.split(' ', '.', '_', '-', '@')
        .filter { it.isNotBlank() }
        .take(2)
        .joinToString("") { it.first().uppercase() }
        .ifEmpty { "?" }
    Box(
        modifier = modifier
            .size(size)
            .clip(shape)
            .background(Color.hsl(hue, variant.saturation, variant.lightness)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = initials,
            color = Color.White,
            fontSize = (size.value * 0.4f).sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
