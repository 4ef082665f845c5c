package app.ui

import ai.garvozo.service.VulkanDevice

object VulkanDeviceFilter {
    /**
     * False for Intel GPUs that are integrated, or that are neither confirmed discrete
     * nor reported as discrete; true for every other device.
     */
    fun isSupported(device: VulkanDevice): Boolean =
        device.vendor != "intel" ||
            (device.type != "integrated" &&
                (device.discreteGpu || device.type == "discrete"))
}
