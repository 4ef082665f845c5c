/*
 * Shares one remembered registry through composition and draws the tour overlay of each registered
 * entry.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier

/**
 * Defaults to null, so readers outside a provider get no registry.
 */
val LocalEntryRegistry = staticCompositionLocalOf<EntryRegistry?> { null }

@Composable
fun rememberEntryRegistry(): EntryRegistry = remember { EntryRegistry() }

@Composable
fun RenderEntries(registry: EntryRegistry, modifier: Modifier = Modifier) {
    // Reads the snapshot map, so adding or removing entries recomposes this.
    registry.states.values.forEach {
        it.state.animatedTourOverlay(steps = it.steps, modifier = modifier)
    }
}
