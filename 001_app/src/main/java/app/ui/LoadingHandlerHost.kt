package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

/** Reports a screen's loading to the shell's [LocalLoadingHandler], which shows one indicator for all. */
object LoadingHandlerHost {
    /** While [isLoading] is true the screen counts as one running request; it ends when false or on leaving. */
    @Composable
    fun LoadingEffect(isLoading: Boolean) {
        val handler = LocalLoadingHandler.current
        DisposableEffect(isLoading, handler) {
            if (isLoading) handler.onPrimaryAction()
            onDispose { if (isLoading) handler.onSecondaryAction() }
        }
    }
}
