package app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resets the vault cache and re-checks keyring availability on the IO
 * dispatcher, then clears the probing flag and bumps the probe count.
 */
internal class ProbeCounterLambda(
    private val probing: androidx.compose.runtime.MutableState<Boolean>,
    private val probeCount: androidx.compose.runtime.MutableIntState,
) {
    suspend fun runSuspend() {
        // Cache reset and keyring check run off the caller's thread; the availability result is
        // discarded.
        withContext(Dispatchers.IO) {
            VaultFactory.clearCache()
            VaultFactory.isKeyringAvailable()
        }
        // The probing flag and counter update only after the IO work ends, so observers see the
        // finished probe.
        probing.value = false
        probeCount.intValue = probeCount.intValue + 1
    }
}
