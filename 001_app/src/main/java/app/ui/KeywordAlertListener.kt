package app.ui

import androidx.compose.runtime.Composable

/** The main screen, with its keyword detections handed to [onNotify] as (title, message). */
@Composable
fun KeywordAlertListener(onNotify: (String, String) -> Unit) {
    MainScreen(onNotify)
}
