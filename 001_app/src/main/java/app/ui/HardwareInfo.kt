package app.ui

/** Detected hardware provider and accelerator name. */
data class HardwareInfo(val provider: String, val acceleratorName: String?)
