/*
 * Keeps tour entries keyed by string in snapshot state, so readers recompose on changes.
 */
package app.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.mutableStateMapOf

class EntryRegistry {
    val states: SnapshotStateMap<String, TourEntry> = mutableStateMapOf()

    /**
     * Identity comparison skips only the given controller instance.
     */
    fun hasActive(except: TourController): Boolean = states.values.any {
        it.state !== except && it.state.isVisible
    }
}
