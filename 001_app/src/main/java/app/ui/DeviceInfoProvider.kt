/*
 * Builds a hardware and OS snapshot for the client from OSHI data, plus a device id that is kept
 * in the config directory. collect reads the stored id first, then picks one graphics card by
 * score. When that card reports no vendor, collect falls back to classifyGpuVendor. It clips text
 * fields before building DeviceInfoDto.
 */
package app.ui

import ai.garvozo.DeviceInfoDto
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import oshi.SystemInfo

/** Сборка сведений об устройстве. */
object DeviceInfoProvider {
    /**
     * Does the file access and hardware queries on Dispatchers.IO, so it must be called from a
     * coroutine.
     */
    suspend fun collect(): DeviceInfoDto =
        withContext(Dispatchers.IO) {
            val deviceId = loadOrCreateDeviceId()
            val si = SystemInfo()
            val hw = si.hardware
            val os = si.operatingSystem
            val proc = hw.processor
            val mem = hw.memory
            // Uses the processor identifier string when the reported name is blank after trimming.
            val cpuModel =
                proc.processorIdentifier.name
                    .trim()
                    .ifEmpty { proc.processorIdentifier.identifier }
            // Integer division truncates, so 15.9 GiB gives 15, and less than 1 GiB gives 0, which
            // is then raised to 1.
            val memoryGb = (mem.total / (1024L * 1024L * 1024L)).toInt().coerceAtLeast(1)
            // A discrete-name match adds 1e9 to VRAM bytes. A discrete card with 512 MiB
            // (1,536,870,912) beats another card with 1 GiB (1,073,741,824), but a VRAM gap above
            // about 0.93 GiB outweighs the bonus. An empty card list gives null.
            val gpuCard =
                hw.graphicsCards.maxByOrNull { card ->
                    val name = card.name.lowercase()
                    val discrete =
                        if (name.contains("nvidia") ||
                            name.contains("geforce") ||
                            name.contains("radeon") ||
                            name.contains("rx ") ||
                            name.contains("arc a") || name.contains("arc b")
                        ) {
                            1_000_000_000L
                        } else {
                            0L
                        }
                    discrete + card.vRam.coerceAtLeast(0L)
                }
            // A non-blank reported vendor wins. Otherwise the vendor is guessed from the name, and
            // it is null without a card.
            val gpuVendor =
                gpuCard?.vendor?.trim()?.takeIf { it.isNotEmpty() }
                    ?: classifyGpuVendor(gpuCard?.name)
            val gpuModel = gpuCard?.name?.trim()?.takeIf { it.isNotEmpty() }
            // Converts bytes to MiB, truncating, and zero or negative VRAM yields null rather than
            // 0.
            val gpuMemoryMb = gpuCard?.vRam?.takeIf { it > 0 }?.let { (it / (1024L * 1024L)).toInt() }

            DeviceInfoDto(
                deviceId = deviceId,
                osVersion =
                    "${os.family} ${os.versionInfo.version.orEmpty()}"
                        .trim(),
                osArch = System.getProperty("os.arch") ?: "unknown",
                cpuModel = cpuModel.take(128),
                cpuCores = proc.logicalProcessorCount.coerceAtLeast(1),
                memoryGb = memoryGb,
                gpuVendor = gpuVendor?.take(64),
                gpuModel = gpuModel?.take(128),
                gpuMemoryMb = gpuMemoryMb,
                clientVersion = BuildInfo.version,
            )
        }

    /**
     * A stored id is reused only if it is 32–64 characters long and parses as a UUID, and a read
     * failure counts as absent. Write failures are ignored, so an unsaved id is replaced on the
     * next call.
     */
    private fun loadOrCreateDeviceId(): String {
        val file = File(AppDirs.getConfigDir(), "device-id.txt")
        val existing =
            runCatching {
                if (file.exists()) file.readText().trim() else ""
            }.getOrDefault("")
        if (existing.length in 32..64 && runCatching { UUID.fromString(existing) }.isSuccess) {
            return existing
        }
        val created = UUID.randomUUID().toString()
        runCatching {
            file.parentFile?.mkdirs()
            file.writeText(created)
            AppDirs.restrictPermissions(file)
        }
        return created
    }

    /**
     * The first match wins, so "AMD Radeon" gives AMD. The Apple chip checks need a leading space,
     * as in "Apple M2".
     */
    private fun classifyGpuVendor(name: String?): String? {
        val n = name?.lowercase() ?: return null
        return when {
            n.contains("nvidia") || n.contains("geforce") || n.contains("quadro") -> "NVIDIA"
            n.contains("amd") || n.contains("radeon") -> "AMD"
            n.contains("intel") -> "Intel"
            n.contains("apple") || n.contains(" m1") || n.contains(" m2") || n.contains(" m3") || n.contains(" m4") -> "Apple"
            else -> null
        }
    }
}
