package ai.garvozo.feature.record.service

import app.ui.GpuDetector

/**
 * Whether local transcription can run on this machine, used to decide whether
 * the record page warns that local transcription is unavailable. Checks, in
 * order, for an NVIDIA GPU, a working Vulkan runtime and Apple Silicon.
 */
object ModelAvailabilityCheck {
    suspend operator fun invoke(): Boolean {
        // The checks stop at the first that succeeds, and the result is false only when all three
        // fail.
        if (GpuDetector.hasNvidiaSmi()) return true
        if (GpuDetector.canRunVulkanInfo()) return true
        if (GpuDetector.isAppleSilicon()) return true
        return false
    }
}
