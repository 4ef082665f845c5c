package app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

/** Reports a screen's loading state to the shell's loading indicator. */
object LoadingHandlerHost {
    /** Counts one running request while [isLoading] is true. */
    @Composable
    fun LoadingEffect(isLoading: Boolean) {
        val handler = LocalLoadingHandler.current
        // Keyed on both values, so a change runs the old onDispose (finishing its count) before
        // the new start, keeping primary and secondary calls paired.
        DisposableEffect(isLoading, handler) {
            if (isLoading) handler?.onPrimaryAction()
            // Uses the isLoading this effect was created with, so only an effect that counted a
            // start reports a finish.
            onDispose { if (isLoading) handler?.onSecondaryAction() }
        }
    }

    @Composable
    fun AnimatedLoadingVisibility(visible: Boolean) {
        AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut()) {
            CircularProgressIndicator()
        }
    }
}
