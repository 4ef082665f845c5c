package app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The premium badge's content: a small lock marking a paid-only option, as UpgradeBadge does. */
object PremiumBadge {
    val premiumBadgeContent: @Composable () -> Unit = {
        Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(Dimens.iconSizeSmall))
    }
}

/**
 * The premium badge on the theme's primary colour and extraSmall shape. The Kotlin form of
 * ThemedSurfaceKt.java, whose Compose calls go through mangled names javac cannot reach.
 */
@Composable
fun themedSurface(modifier: Modifier = Modifier) = Surface(
    modifier = modifier,
    shape = MaterialTheme.shapes.extraSmall,
    color = MaterialTheme.colorScheme.primary,
    content = PremiumBadge.premiumBadgeContent,
)
