package app.ui

import androidx.compose.runtime.DisposableEffectResult

class TourEntryRemover(private val registry: EntryRegistry, private val controller: TourController) : DisposableEffectResult {
    // Removes the entry only while it still belongs to this controller.
    override fun dispose() {
        // Identity check stops a newer controller registered under the same key from being removed
        // by an older one's disposal.
        if (registry.states[controller.key]?.state === controller) registry.states.remove(controller.key)
    }
}
