package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

/** Reports a screen's loading state to the shell's loading indicator. */
object LoadingHandlerHost {
    /** Counts one running request while [isLoading] is true. */
    @Composable
    fun LoadingEffect(isLoading: Boolean) {
        val handler = LocalLoadingHandler.current
        DisposableEffect(isLoading, handler) {
            if (isLoading) handler?.onPrimaryAction()
            onDispose { if (isLoading) handler?.onSecondaryAction() }
        }
    }
}
