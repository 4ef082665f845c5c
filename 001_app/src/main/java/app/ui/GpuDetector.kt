package app.ui

import ai.garvozo.service.GpuListResponse
import ai.garvozo.service.VulkanDevice
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Detects the GPU and selects a backend.
 * Priority: CUDA (nvidia-smi present) > CoreML (Apple Silicon) > Vulkan > CPU.
 */
object GpuDetector {

    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    suspend fun hasNvidiaSmi(): Boolean = withContext(Dispatchers.IO) {
        try {
            // Output is never read here. Only the exit code decides, and redirecting stderr keeps
            // a single pipe.
            ProcessBuilder("nvidia-smi", "-L").redirectErrorStream(true)
                .start().waitFor() == 0
        } catch (_: Exception) { false }
    }

    suspend fun isAppleSilicon(): Boolean = withContext(Dispatchers.IO) {
        val os = System.getProperty("os.name").lowercase()
        // Only macOS can report arm64 this way. Other systems skip spawning sysctl.
        if (!os.contains("mac")) return@withContext false
        try {
            val proc = ProcessBuilder("sysctl", "-n", "hw.optional.arm64")
                .redirectErrorStream(true).start()
            val out = proc.inputStream.bufferedReader().use { it.readText().trim() }
            // Both a zero exit code and the exact output "1" are required. On Intel Macs the key
            // may be absent or "0".
            proc.waitFor() == 0 && out == "1"
        } catch (_: Exception) { false }
    }

    suspend fun canRunVulkanInfo(): Boolean = withContext(Dispatchers.IO) {
        try {
            val proc = ProcessBuilder("vulkaninfo", "--summary").redirectErrorStream(true).start()
            // Drain output concurrently so a large vulkaninfo --summary never blocks on pipe-full
            // while we wait up to 5s for it to exit.
            val drainThread = Thread { runCatching { proc.inputStream.use { it.readBytes() } } }
            drainThread.isDaemon = true
            drainThread.start()
            // Without the drain thread, a child that fills the pipe buffer would never exit and
            // every call would hit this timeout.
            val finished = proc.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)
            if (!finished) {
                proc.destroyForcibly()
                // The bounded join keeps a stuck reader from holding the IO thread. The daemon
                // flag lets the JVM exit if the reader outlives it.
                drainThread.join(500)
                // vulkaninfo timed out; fall back to checking whether a Vulkan loader is installed.
                return@withContext isVulkanLoaderPresent()
            }
            drainThread.join(500)
            // exitValue is read only after waitFor returned true, so it cannot throw for a running
            // process.
            proc.exitValue() == 0
        } catch (_: Exception) { false }
    }

    /** Best-effort check whether any Vulkan loader exists (Vulkan instance available). */
    suspend fun isVulkanLoaderPresent(): Boolean = withContext(Dispatchers.IO) {
        val os = System.getProperty("os.name").lowercase()
        when {
            os.contains("mac") -> true // assumed present on macOS
            os.contains("win") -> java.io.File(
                System.getenv("SystemRoot") ?: "C:\\Windows",
                "System32\\vulkan-1.dll"
            ).exists()
            else -> {
                // Other systems: common loader locations, then ldconfig cache.
                val candidates = listOf(
                    "/usr/lib/x86_64-linux-gnu/libvulkan.so.1",
                    "/usr/lib64/libvulkan.so.1",
                    "/usr/lib/libvulkan.so.1",
                    "/lib/x86_64-linux-gnu/libvulkan.so.1"
                )
                // File checks come first, so the ldconfig process is spawned only when no listed
                // path exists.
                if (candidates.any { java.io.File(it).exists() }) return@withContext true
                try {
                    val p = ProcessBuilder("ldconfig", "-p").redirectErrorStream(true).start()
                    val out = p.inputStream.bufferedReader().use { it.readText() }
                    // Output is read to EOF before waitFor, which avoids a pipe-full deadlock. The
                    // exit code is ignored.
                    p.waitFor()
                    out.contains("libvulkan.so.1")
                } catch (_: Exception) { false }
            }
        }
    }

    /** Queries nvidia-smi for the GPU name. Returns detected name or null on failure. */
    private suspend fun queryNvidiaName(): String? = withContext(Dispatchers.IO) {
        try {
            val proc = ProcessBuilder(
                "nvidia-smi", "--query-gpu=name", "--format=csv,noheader"
            ).redirectErrorStream(true).start()
            val out = proc.inputStream.bufferedReader().use { it.readText().trim() }
            // On multi-GPU systems only the first GPU's name is reported. The VRAM figure, by
            // contrast, is the maximum across all GPUs.
            if (proc.waitFor() == 0 && out.isNotEmpty()) out.lines().firstOrNull()?.trim() else null
        } catch (_: Exception) { null }
    }

    /**
     * Queries nvidia-smi for the total GPU memory in MB (takes the largest value across all
     * GPUs). Returns null if nvidia-smi is unavailable or returns no parseable output.
     *
     * The `--query-gpu=memory.total --format=csv,noheader,nounits` command outputs plain
     * integer megabyte values without units (e.g. "8192"). Multi-GPU systems are handled by
     * taking the maximum.
     */
    private suspend fun queryNvidiaVram(): Int? = withContext(Dispatchers.IO) {
        try {
            val proc = ProcessBuilder(
                "nvidia-smi", "--query-gpu=memory.total", "--format=csv,noheader,nounits"
            ).redirectErrorStream(true).start()
            val out = proc.inputStream.bufferedReader().use { it.readText() }
            if (proc.waitFor() == 0) parseVramMb(out) else null
        } catch (_: Exception) { null }
    }

    /**
     * Pure helper — parses the output of
     * `nvidia-smi --query-gpu=memory.total --format=csv,noheader,nounits` and returns the
     * maximum VRAM value across all GPUs in megabytes, or null if none can be parsed.
     *
     * Each line is a plain integer in MB (e.g. "8192"). Unknown/malformed lines are skipped.
     */
    fun parseVramMb(output: String): Int? =
        output.lineSequence()
            .mapNotNull { it.trim().toIntOrNull() }
            .maxOrNull()

    /** Queries the macOS CPU brand string (e.g. "Apple M2 Pro"). Returns null on failure. */
    private suspend fun queryCpuBrand(): String? = withContext(Dispatchers.IO) {
        try {
            val proc = ProcessBuilder("sysctl", "-n", "machdep.cpu.brand_string")
                .redirectErrorStream(true).start()
            val out = proc.inputStream.bufferedReader().use { it.readText().trim() }
            if (proc.waitFor() == 0 && out.isNotEmpty()) out else null
        } catch (_: Exception) { null }
    }

    /**
     * Detection that includes the device name.
     *
     * @return HardwareInfo with "cuda", "coreml", "vulkan", or "cpu" (no usable GPU).
     */
    suspend fun detectBackend(): HardwareInfo = when {
        // The order sets priority. Later probes are never run once an earlier one succeeds.
        hasNvidiaSmi() -> HardwareInfo("cuda", queryNvidiaName())
        isAppleSilicon() -> HardwareInfo("coreml", queryCpuBrand())
        canRunVulkanInfo() -> HardwareInfo("vulkan", null)
        else -> HardwareInfo("cpu", null)
    }

    /**
     * The fallback backend — never `"vulkan"`. Apple Silicon → `"coreml"`, everything else → `"cpu"`.
     */
    suspend fun detectFallbackBackend(): String =
        if (isAppleSilicon()) "coreml" else "cpu"

    /**
     * Probes the engine binary via `list-gpus` to list all available GPUs.
     * Returns the parsed device list, or null when the binary is missing or not executable,
     * fails, or returns unparseable output.
     */
    suspend fun listVulkanDevices(binary: java.io.File): List<VulkanDevice>? = withContext(Dispatchers.IO) {
        // A missing or non-executable binary yields null, which callers treat the same as a failed
        // probe, not as an empty list.
        if (!binary.exists() || !binary.canExecute()) return@withContext null
        try {
            val proc = ProcessLauncher.createProcessVarargs(binary, "list-gpus")
                .redirectErrorStream(false)
                .start()
            val out = proc.inputStream.bufferedReader().use { it.readText() }
            // The exit code is ignored. Output that parses counts even if the process failed.
            proc.waitFor()
            // Only the last line that looks like a single JSON object is decoded, so earlier
            // stdout noise is ignored. Multi-line JSON is not recognized.
            val line = out.lineSequence()
                .map { it.trim() }
                .lastOrNull { it.startsWith("{") && it.endsWith("}") }
                ?: return@withContext null
            json.decodeFromString(GpuListResponse.serializer(), line).devices
        } catch (_: Exception) { null }
    }

    /**
     * Decides whether the list contains a *usable* Vulkan GPU: a supported device whose tier is
     * not NONE. A null or empty list yields false.
     */
    fun hasUsableDevice(devices: List<VulkanDevice>?): Boolean {
        if (devices == null) return false
        return devices.any { VulkanDeviceFilter.isSupported(it) && classifyDevice(it) != GpuTier.NONE }
    }

    /**
     * A non-empty device list is answered by [hasUsableDevice]; a null or empty list defers to
     * [probe].
     */
    suspend fun hasUsableDeviceOr(
        devices: List<VulkanDevice>?,
        probe: suspend () -> Boolean
    ): Boolean {
        // An empty list defers to the probe, but hasUsableDevice would return false for it.
        // Callers rely on this split.
        if (!devices.isNullOrEmpty()) return hasUsableDevice(devices)
        return probe()
    }

    /** Picks the highest-scoring device among the supported ones. */
    fun pickBestUsable(devices: List<VulkanDevice>): VulkanDevice? =
        devices.filter { VulkanDeviceFilter.isSupported(it) }.let { pickLargestVram(it) }

    private fun pickLargestVram(devices: List<VulkanDevice>): VulkanDevice? =
        devices.maxByOrNull { d ->
            val kindScore = when {
                // Kind weights dominate VRAM, so a discrete device beats any integrated, virtual
                // or software one whatever its memory. VRAM only breaks ties within a kind.
                d.discreteGpu || d.type == "discrete" -> 3_000_000_000L
                d.type == "integrated" -> 500_000L
                d.type == "virtual" || d.type == "cpu" -> 10_000L
                else -> {
                    val lower = d.name.lowercase()
                    when {
                        // Software rasterizers are checked before vendor keywords, so a name
                        // holding both "llvmpipe" and "amd" still ranks lowest.
                        softwareKeywords.any { lower.contains(it) } -> 10_000L
                        discreteKeywords.any { lower.contains(it) } -> 2_000_000_000L
                        integratedKeywords.any { lower.contains(it) } -> 500_000L
                        else -> 1_000_000_000L
                    }
                }
            }
            // Integer division truncates to whole MB, and the cap keeps any VRAM term below the
            // 1_000_000_000 gap between the unknown and discrete keyword scores. Only the fallback
            // of a flagged discrete GPU against a keyword-discrete one can still swap. Example: 8
            // GiB gives 8192, so a discrete card scores 3_000_008_192.
            kindScore + ((d.vramBytes / (1024L * 1024L)).coerceAtMost(900_000_000L))
        }

    /**
     * Authoritative [GpuTier] for the picked device. The engine's own `discreteGpu` flag
     * outranks keywords. vramMb splits cards below 6 GB from 6 GB+.
     */
    fun classifyDevice(device: VulkanDevice?): GpuTier {
        // A null device counts as INTEGRATED, not NONE. The vulkaninfo fallback in detectGpu
        // depends on this to report a non-NONE tier.
        if (device == null) return GpuTier.INTEGRATED
        val vramMb = (device.vramBytes / (1024L * 1024L))
        return when {
            device.discreteGpu || device.type == "discrete" -> vramTier(vramMb)
            device.type == "integrated" -> GpuTier.INTEGRATED
            device.type == "virtual" || device.type == "cpu" -> GpuTier.NONE
            else -> {
                val lower = device.name.lowercase()
                when {
                    // A name that matches no keyword falls through to INTEGRATED. Integrated
                    // keywords are not consulted here, unlike in pickLargestVram.
                    softwareKeywords.any { lower.contains(it) } -> GpuTier.NONE
                    discreteKeywords.any { lower.contains(it) } -> vramTier(vramMb)
                    else -> GpuTier.INTEGRATED
                }
            }
        }
    }

    private fun vramTier(vramMb: Long): GpuTier =
        if (vramMb >= 6 * 1024L) GpuTier.DISCRETE_HIGH_VRAM else GpuTier.DISCRETE_LOW_VRAM

    private val discreteKeywords = listOf(
        "nvidia", "rtx", "geforce", "quadro", "amd", "radeon", "rx ", "arc a", "arc b"
    )
    private val integratedKeywords = listOf("intel(r) graphics", "iris", "uhd graphics", "hd graphics")
    private val softwareKeywords = listOf("llvmpipe", "swiftshader")

    /**
     * Detect the hardware profile.
     *   CUDA wins when nvidia-smi reports a GPU (VRAM ≥ 6144 MB → DISCRETE_HIGH_VRAM, else
     *   DISCRETE_LOW_VRAM; name from nvidia-smi). No NVIDIA + Apple Silicon → coreml/APPLE_SILICON
     *   (name = CPU brand). Otherwise a usable Vulkan device from the engine's `list-gpus` → vulkan.
     *   A non-empty list without a usable device → cpu. With no list (or an empty one) the raw
     *   `vulkaninfo` probe decides between vulkan and cpu.
     */
    suspend fun detectGpu(file: File?): HardwareProfile {
        if (hasNvidiaSmi()) {
            val vramMb = queryNvidiaVram()
            // A null VRAM reading, meaning nvidia-smi failed or gave no parseable output, falls to
            // DISCRETE_LOW_VRAM rather than NONE. The 6144 MB threshold matches vramTier.
            val tier = if (vramMb != null && vramMb >= 6144) GpuTier.DISCRETE_HIGH_VRAM else GpuTier.DISCRETE_LOW_VRAM
            return HardwareProfile(provider = "cuda", acceleratorName = queryNvidiaName(), tier = tier)
        }
        if (isAppleSilicon()) return HardwareProfile(provider = "coreml", acceleratorName = queryCpuBrand(), tier = GpuTier.APPLE_SILICON)
        val devices = file?.let { listVulkanDevices(it) }
        val device = devices?.let { pickBestUsable(it) }
        // Usability is judged on the whole list, not on the picked device. The reported tier comes
        // from the highest-scoring supported device, which may not be the one that made the list
        // usable.
        if (hasUsableDevice(devices)) {
            return HardwareProfile(provider = "vulkan", acceleratorName = device?.name, tier = classifyDevice(device))
        }
        // A non-empty list with no usable device is authoritative: report CPU without re-probing Vulkan.
        if (!devices.isNullOrEmpty()) {
            val fallback = pickLargestVram(devices)
            return HardwareProfile(provider = "cpu", acceleratorName = fallback?.name, tier = classifyDevice(fallback))
        }
        // This is reached with a null or empty list, so device is null here. That gives name null
        // and tier INTEGRATED.
        if (canRunVulkanInfo()) return HardwareProfile(provider = "vulkan", acceleratorName = device?.name, tier = classifyDevice(device))
        return HardwareProfile(provider = "cpu", acceleratorName = null, tier = GpuTier.NONE)
    }
}
