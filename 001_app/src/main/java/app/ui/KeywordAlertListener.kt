package app.ui

import androidx.compose.runtime.Composable

/**
 * The main screen, with its keyword detections handed to [onNotify] as (title, message); after a
 * sign-in the acquisition survey comes first.
 */
@Composable
fun KeywordAlertListener(onNotify: (String, String) -> Unit) {
    // onNotify is passed straight through to MainScreen.
    AcquisitionSourceGate { MainScreen(onNotify) }
}
