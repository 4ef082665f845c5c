package app.ui

/** GPU tier of the detected hardware. */
enum class GpuTier {
    /**
     * Lowest tier; used where no GPU is detected.
     */
    NONE,
    INTEGRATED,
    DISCRETE_LOW_VRAM,
    DISCRETE_HIGH_VRAM,
    APPLE_SILICON,
}
