package app.ui

/** Detected hardware together with its GPU tier. */
data class HardwareProfile(val provider: String, val acceleratorName: String?, val tier: GpuTier)
