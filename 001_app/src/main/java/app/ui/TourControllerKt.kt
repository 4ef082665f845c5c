package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import org.koin.compose.koinInject

/**
 * Creates a [TourController] for the given [tourKey] scoped to the current composition.
 *
 * When [autoStart] and [autoAdvance] are both true and the tour has not been seen yet, the tour
 * starts once the controller has visible steps and [registry] reports nothing active for it,
 * checked again after a 600 ms delay.
 */
@Composable
fun rememberTourController(
    tourKey: String,
    autoStart: Boolean = false,
    autoAdvance: Boolean = true,
    registry: EntryRegistry? = LocalEntryRegistry.current,
): TourController {
    val seenStore: TourSeenStore = koinInject()
    val scope = rememberCoroutineScope()
    val controller = remember(tourKey) {
        TourController(
            key = tourKey,
            scope = scope,
            hasSeenTour = { seenStore.seenTourKeys.first().contains(tourKey) },
            onMarkTourSeen = { seenStore.markTourSeen(tourKey) },
        )
    }

    // Keyed on all four inputs, so the check reruns when any changes; a rerun after the tour began
    // is a no-op because the expanded and visible guards fail.
    LaunchedEffect(controller, registry, autoStart, autoAdvance) {
        if (autoStart && autoAdvance && !controller.expanded && !controller.isVisible) {
            // A seen tour is still marked handled, so the controller treats auto-start as settled
            // rather than pending.
            if (controller.isTourSeen()) {
                controller.setAutoStartHandled(true)
                return@LaunchedEffect
            }
            // The condition is rechecked after the delay because steps or an active entry can
            // change meanwhile; if it fails, the loop waits for the flow again.
            while (true) {
                snapshotFlow { controller.hasVisibleSteps && registry?.hasActive(controller) != true }
                    .first { it }
                delay(600)
                if (controller.hasVisibleSteps && registry?.hasActive(controller) != true) {
                    controller.setAutoStartHandled(true)
                    controller.selectFirst()
                    return@LaunchedEffect
                }
            }
        }
    }
    return controller
}
