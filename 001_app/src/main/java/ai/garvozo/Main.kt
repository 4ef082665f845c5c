package ai.garvozo

import androidx.compose.ui.window.application
import app.ui.AppRoot
import app.ui.AuthState
import app.ui.AudioChannel
import java.awt.GraphicsEnvironment
import java.awt.Rectangle

// True when `current` is set and differs from `previous`.
fun isChanged(previous: String?, current: String?): Boolean =
    current != null && current != previous

// True when a token is present while the state is NotAuthenticated.
fun isAuthenticated(token: String?, state: AuthState): Boolean {
    // Any other state gives false, even when a token is present.
    return token != null && state is AuthState.NotAuthenticated
}

// Pure decision for the startup window size: clamp the requested default
// to the available screen minus a margin, never below 1.
fun fitToScreen(
    requestedWidth: Int,
    requestedHeight: Int,
    screenWidth: Int,
    screenHeight: Int,
    margin: Int = 24,
): AudioChannel {
    // The margin keeps the window inside the usable area, and coerceAtLeast(1) keeps each bound
    // positive when the screen is smaller than the margin. Example: 1440x900 requested on a
    // 1366x768 area gives 1342x744.
    val maxWidth = (screenWidth - margin).coerceAtLeast(1)
    val maxHeight = (screenHeight - margin).coerceAtLeast(1)
    return AudioChannel(
        requestedWidth.coerceAtMost(maxWidth),
        requestedHeight.coerceAtMost(maxHeight),
    )
}

// Fits the requested size to AWT's maximumWindowBounds of the local screen.
fun initialWindowSize(requestedWidth: Int, requestedHeight: Int): AudioChannel {
    // Requires a display, because maximumWindowBounds throws HeadlessException in a headless
    // environment.
    val graphicsEnv: GraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment()
    val bounds: Rectangle = graphicsEnv.maximumWindowBounds
    return fitToScreen(
        requestedWidth = requestedWidth,
        requestedHeight = requestedHeight,
        screenWidth = bounds.width,
        screenHeight = bounds.height,
    )
}

// Adds the app, platform and build tags to `distro`; `environment` is
// "development" or "production" depending on `enabled`.
fun buildStartProperties(
    distro: Map<String, String>,
    vault: String,
    version: String,
    osName: String,
    osArch: String,
    locale: String,
    packageType: String,
    enabled: Boolean,
    crashReporterInitialized: Boolean,
): Map<String, Any> = distro + mapOf(
    "app_version" to version,
    "os_name" to osName,
    "os_arch" to osArch,
    "locale" to locale,
    "dist" to packageType,
    "environment" to if (enabled) "development" else "production",
    "sentry_enabled" to crashReporterInitialized,
    "key_storage" to vault,
)

// Starts the desktop Compose application with the app's root content.
fun launchApp() {
    // application() blocks until the application exits, so main returns only then.
    application(content = AppRoot.appContent)
}

fun main(args: Array<String>) {
    launchApp()
}
