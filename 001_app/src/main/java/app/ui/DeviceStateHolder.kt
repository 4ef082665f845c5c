package app.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// Holds the CPU extensions the engine misses; cpuUnsupported turns true once the CPU check found it unsupported.
object DeviceStateHolder {
    private val mutableCpuUnsupported = MutableStateFlow(false)
    val cpuUnsupported: StateFlow<Boolean> = mutableCpuUnsupported.asStateFlow()

    @Volatile
    var extensions: List<String> = emptyList()
        private set

    /**
     * An empty list keeps the earlier extensions yet still marks the CPU unsupported, so cpuUnsupported
     * never goes back to false.
     */
    fun setExtensions(newExtensions: List<String> = emptyList()) {
        if (newExtensions.isNotEmpty()) {
            extensions = newExtensions
        }
        mutableCpuUnsupported.value = true
    }
}
