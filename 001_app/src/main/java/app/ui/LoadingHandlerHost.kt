package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

<<<<<<< HEAD
/** Reports a screen's loading to the shell's [LocalLoadingHandler], which shows one indicator for all. */
object LoadingHandlerHost {
    /** While [isLoading] is true the screen counts as one running request; it ends when false or on leaving. */
=======
/** Reports a screen's loading state to the shell's loading indicator. */
object LoadingHandlerHost {
    /** Counts one running request while [isLoading] is true. */
>>>>>>> i8a
    @Composable
    fun LoadingEffect(isLoading: Boolean) {
        val handler = LocalLoadingHandler.current
        DisposableEffect(isLoading, handler) {
<<<<<<< HEAD
            if (isLoading) handler.onPrimaryAction()
            onDispose { if (isLoading) handler.onSecondaryAction() }
=======
            if (isLoading) handler?.onPrimaryAction()
            onDispose { if (isLoading) handler?.onSecondaryAction() }
>>>>>>> i8a
        }
    }
}
