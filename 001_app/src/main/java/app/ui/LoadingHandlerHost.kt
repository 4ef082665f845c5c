package app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

<<<<<<< HEAD
<<<<<<< HEAD
/** Reports a screen's loading to the shell's [LocalLoadingHandler], which shows one indicator for all. */
object LoadingHandlerHost {
    /** While [isLoading] is true the screen counts as one running request; it ends when false or on leaving. */
=======
/** Reports a screen's loading state to the shell's loading indicator. */
object LoadingHandlerHost {
    /** Counts one running request while [isLoading] is true. */
>>>>>>> i8a
=======
/** Reports a screen's loading state to the shell's loading indicator. */
object LoadingHandlerHost {
    /** Counts one running request while [isLoading] is true. */
>>>>>>> i7
    @Composable
    fun LoadingEffect(isLoading: Boolean) {
        val handler = LocalLoadingHandler.current
        DisposableEffect(isLoading, handler) {
<<<<<<< HEAD
<<<<<<< HEAD
            if (isLoading) handler.onPrimaryAction()
            onDispose { if (isLoading) handler.onSecondaryAction() }
=======
            if (isLoading) handler?.onPrimaryAction()
            onDispose { if (isLoading) handler?.onSecondaryAction() }
>>>>>>> i8a
=======
            if (isLoading) handler?.onPrimaryAction()
            onDispose { if (isLoading) handler?.onSecondaryAction() }
        }
    }

    @Composable
    fun AnimatedLoadingVisibility(visible: Boolean) {
        AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut()) {
            CircularProgressIndicator()
>>>>>>> i7
        }
    }
}
