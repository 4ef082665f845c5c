/*
 * Picks the Whisper model to recommend for each GPU tier, from LargeV3Turbo for Apple Silicon or
 * high-VRAM discrete GPUs down to Base without a GPU.
 */
package app.ui

fun modelForHardware(tier: GpuTier): ModelDownloader.WhisperModel = when (tier) {
    GpuTier.APPLE_SILICON       -> ModelDownloader.WhisperModel.LargeV3Turbo
    GpuTier.DISCRETE_HIGH_VRAM  -> ModelDownloader.WhisperModel.LargeV3Turbo
    GpuTier.DISCRETE_LOW_VRAM   -> ModelDownloader.WhisperModel.Medium
    GpuTier.INTEGRATED          -> ModelDownloader.WhisperModel.Small
    GpuTier.NONE                -> ModelDownloader.WhisperModel.Base
}
