/*
 * Provides two Compose loading visuals. The first is a padded, full-size screen that hosts
 * LoadingHandlerHost.AnimatedLoadingVisibility with true. The second is a dimmed full-screen layer
 * with a centred spinner that must run inside an AnimatedVisibilityScope. The layer is exposed as
 * overlayContent, a lambda with that scope as receiver, so callers can pass it directly as
 * AnimatedVisibility content.
 */
package app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object LoadingOverlay {

    @Composable
    fun loadingScreen() {
        Box(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            LoadingHandlerHost.AnimatedLoadingVisibility(true)
        }
    }

    @Composable
    fun AnimatedVisibilityScope.loadingOverlay() {
        // remember keeps the same interaction source across recompositions, so the click handler
        // below is not rebuilt with a fresh one each time.
        val interactionSource = remember { MutableInteractionSource() }
        // Because indication is null, taps on the layer are consumed without any ripple showing.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                // Intercepta todos os toques sobre a camada.
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {},
                ),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }

    private val loadingScreenPreview: @Composable () -> Unit = { loadingScreen() }

    /** Camada de carregamento para uso dentro de um AnimatedVisibility. */
    val overlayContent: @Composable AnimatedVisibilityScope.() -> Unit = { loadingOverlay() }
}
