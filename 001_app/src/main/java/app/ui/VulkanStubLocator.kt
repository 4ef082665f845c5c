package app.ui

import java.io.File

/** Finds the Vulkan loader stub (`vulkan-stub/vulkan-1.dll`) that BinaryProvisioner extracts beside the engine on Windows. */
object VulkanStubLocator {
    /**
     * Null when the stub is missing or is not a regular file.
     */
    fun locate(binDir: File): File? = File(binDir, "vulkan-stub/vulkan-1.dll").takeIf { it.isFile }
}
