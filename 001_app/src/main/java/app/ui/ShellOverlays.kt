/*
 * Two full-window Compose overlays for the app shell. GuestOnlyBanner gets the guest controller
 * through dependency injection and fades the auth screen in over everything while the signup flag
 * is true. Both auth outcomes clear that flag. CancelSheetOverlay drives two separately animated
 * layers from one show flag: a fading scrim that dismisses on tap, and a panel anchored on the
 * right that slides in with the settings screen.
 */
package app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.koin.compose.koinInject

/**
 * The sign-in screen over the main content, while a guest has asked to create an account
 * (GuestSessionController.signupCta); signing in or going on as a guest closes it.
 */
@Composable
fun GuestOnlyBanner() {
    val guestController: GuestSessionController = koinInject()
    val signupRequested by guestController.signupCta.collectAsState()
    // The fillMaxSize on the animation container makes the overlay cover the whole parent, not
    // just the measured size of the auth screen.
    AnimatedVisibility(visible = signupRequested, modifier = Modifier.fillMaxSize(), enter = fadeIn(), exit = fadeOut()) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            AuthScreen(
                onAuthenticated = { guestController.dismissSignup() },
                onGuestSignIn = { guestController.dismissSignup() },
            )
        }
    }
}

/** The settings sheet: slides in from the right over a scrim; a tap on the scrim dismisses it. */
@Composable
fun CancelSheetOverlay(show: Boolean, onDismiss: () -> Unit) {
    AnimatedVisibility(visible = show, modifier = Modifier.fillMaxSize(), enter = fadeIn(), exit = fadeOut()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable(remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
        )
    }
    AnimatedVisibility(
        visible = show,
        modifier = Modifier.fillMaxSize(),
        enter = slideInHorizontally(initialOffsetX = { it }),
        exit = slideOutHorizontally(targetOffsetX = { it }),
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
            // The panel has a fixed width of 560 dp at full height. The scrim stays visible and
            // clickable over the rest of the window to its left.
            Surface(modifier = Modifier.fillMaxHeight().width(560.dp), tonalElevation = 2.dp) {
                SettingsScreen()
            }
        }
    }
}
