package app.ui

import ai.garvozo.buildStartProperties
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * One-shot side effects run at application start.
 *
 * Steps:
 *   1. `Analytics.init` with the settings store.
 *   2. Build the session properties map (distro + vault + version + os +
 *      locale + package type + flags) and pass it to
 *      `Telemetry.setSessionProperties`.
 *   3. `Telemetry.dispatchEvent("app_started")`.
 *   4. Async hardware probe — `DeviceInfoProvider.collect()` adds CPU/RAM/GPU
 *      properties to the session and fires `preflight_cpu_unsupported` once
 *      `DeviceStateHolder.cpuUnsupported` reports true within 60 seconds.
 *   5. Shutdown hook that shuts analytics down.
 *   6. Default `UncaughtExceptionHandler` — reports to `CrashReporter`, then
 *      delegates to the previous handler.
 */
class AppStartup(private val settings: SettingsStore) {

    suspend fun runWith(scope: CoroutineScope) {
        // 1. Initialise analytics before any event is dispatched.
        Analytics.init(settings)

        // These values are read once at start; os.name and os.arch fall back to "unknown" when the
        // property is absent.
        val distroProps = LinuxDistroInfo.parseOsRelease()
        val vaultProps = if (VaultFactory.isFileVault()) "file" else "vault"
        val versionProp = BuildInfo.version
        val osNameProp = System.getProperty("os.name") ?: "unknown"
        val osArchProp = System.getProperty("os.arch") ?: "unknown"
        val localeProp = Locale.getDefault().toLanguageTag()

        val sessionProps = buildStartProperties(
            distro = distroProps,
            vault = vaultProps,
            version = versionProp,
            osName = osNameProp,
            osArch = osArchProp,
            locale = localeProp,
            packageType = SandboxDetector.packageType,
            enabled = BuildInfo.isEnabled,
            crashReporterInitialized = CrashReporter.isInitialized(),
        )
        Telemetry.setSessionProperties(sessionProps)
        // Session properties are set first so that app_started carries them.
        Telemetry.dispatchEvent("app_started")

        // 1b. Async hardware-info probe — adds CPU/RAM/GPU to the session
        //     properties.
        //
        //     Missing CPU extensions are sent as one comma-joined string
        //     (`missing`).
        //
        //     `preflight_cpu_unsupported` fires only when
        //     `DeviceStateHolder.cpuUnsupported` emits true within 60 seconds.
        scope.launch {
            // Any failure in collecting or dispatching is caught here and only printed, so the
            // probe never breaks startup.
            runCatching {
                val dto = DeviceInfoProvider.collect()
                Telemetry.setSessionProperties(
                    mapOf(
                        "cpu_model" to dto.cpuModel,
                        "cpu_cores" to dto.cpuCores,
                        "ram_gb" to dto.memoryGb,
                        "gpu_vendor" to dto.gpuVendor,
                        "gpu_model" to dto.gpuModel,
                        "gpu_vram_mb" to dto.gpuMemoryMb,
                    ),
                )

                // A child of this launch, so the 60-second wait does not delay the hardware
                // properties already set above.
                launch {
                    // Null means the timeout passed before cpuUnsupported emitted true; the event is then
                    // never sent.
                    val cpuUnsupported = withTimeoutOrNull(60_000L) {
                        DeviceStateHolder.cpuUnsupported.first { it }
                    }
                    // cpuUnsupported is Boolean? here, so the explicit true check also rules out the
                    // timeout case.
                    if (cpuUnsupported == true) {
                        // Read again at emit time rather than reusing the values captured before
                        // the probe.
                        val osNameCpuEmit = System.getProperty("os.name") ?: "unknown"
                        val osArchCpuEmit = System.getProperty("os.arch") ?: "unknown"
                        Telemetry.dispatchEvent(
                            "preflight_cpu_unsupported",
                            mapOf(
                                "cpu_model" to dto.cpuModel,
                                "cpu_cores" to dto.cpuCores,
                                "os_name" to osNameCpuEmit,
                                "os_arch" to osArchCpuEmit,
                                "missing" to DeviceStateHolder.extensions.joinToString(","),
                            ),
                        )
                    }
                }
            }.onFailure { e ->
                println("[Analytics] hardware props unavailable: ${e.message}")
            }
        }

        // 2. Shut analytics down when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { shutdown() })

        // 3. Default UncaughtExceptionHandler — report the exception, then
        //    delegate to the previous handler, or print the stack trace when
        //    there is none.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous handler is captured before replacing it, so the chain is kept rather than
        // recursing into this one.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching {
                CrashReporter.captureException(
                    throwable,
                    extras = mapOf("thread" to thread.name, "source" to "uncaught"),
                )
            }
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable)
            } else {
                throwable.printStackTrace()
            }
        }
    }

    // Called from the shutdown hook.
    private fun shutdown() {
        // Runs on the shutdown-hook thread while the JVM exits, so it should not depend on other
        // threads still running.
        Analytics.shutdown()
    }
}
