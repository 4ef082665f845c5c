package app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

/** Start (primary) and finish (secondary) of one request the main screen counts as loading. */
interface ActionCallback {
    fun onPrimaryAction()
    fun onSecondaryAction()
}

/** The main screen's request counter; null outside of it. */
val LocalLoadingHandler = staticCompositionLocalOf<ActionCallback?> { null }

/** Dims and blocks the main screen while any request is loading. */
@Composable
fun LoadingIndicator(isLoading: Boolean) {
    // AnimatedVisibility keeps the overlay composed until fadeOut finishes, so input stays blocked
    // briefly after loading stops.
    AnimatedVisibility(visible = isLoading, enter = fadeIn(), exit = fadeOut(), content = LoadingOverlay.overlayContent)
}
