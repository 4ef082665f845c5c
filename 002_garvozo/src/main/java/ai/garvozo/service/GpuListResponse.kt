package ai.garvozo.service

import kotlinx.serialization.Serializable

/** Output of the engine's `list-gpus` command. */
@Serializable
data class GpuListResponse(
    val devices: List<VulkanDevice> = emptyList(),
)

/**
 * One Vulkan device as the engine reports it; type is e.g. "discrete", "integrated", "virtual" or
 * "cpu", vendor is lower case (e.g. "intel"). discreteGpu is the engine's own verdict.
 */
@Serializable
data class VulkanDevice(
    val name: String,
    val type: String = "",
    val vendor: String = "",
    val vramBytes: Long = 0,
    val discreteGpu: Boolean = false,
)
