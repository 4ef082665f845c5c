/*
 * Runs a startup preflight that checks the selected Whisper model files, provisions and probes the
 * native binary, records CPU support and sends telemetry, ending with at most one warning.
 * runPreflightChecks runs PreflightCoroutine on the IO dispatcher and returns whatever the
 * coroutine left in a local MutableState. Most steps are wrapped in runCatching, so a throwing
 * step is skipped rather than aborting the rest. The only early exits are a null heal result and a
 * failed probe, and a failed probe's warning replaces the record-permission check.
 */
package app.ui

import ai.garvozo.feature.record.service.BinaryProvisioner
import ai.garvozo.feature.record.service.PreflightRepairTask
import ai.garvozo.feature.record.service.WhisperRustService
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

internal class PreflightCoroutine(
    private val settings: SettingsStore,
    private val warningState: MutableState<PreflightWarning?>,
) {
    suspend fun startCoroutine(scope: CoroutineScope) {
        // Resolves the stored key to a model file name: findByKey first, then a case-insensitive
        // match on the enum constant name. No match, or any exception, gives null, which is passed
        // on as selectedFileName.
        val selectedModelKey: String? = runCatching {
            settings.selectedWhisperModel.first()?.let { key ->
                ModelDownloader.WhisperModel.findByKey(key)
                    ?: ModelDownloader.WhisperModel.values()
                        .firstOrNull { it.name.equals(key, ignoreCase = true) }
            }?.fileName
        }.getOrNull()
        val heal = runCatching {
            ModelDownloader.preflightAssets(selectedFileName = selectedModelKey)
        }.getOrNull() ?: return
        for (file in heal.healed) {
            runCatching {
                Telemetry.dispatchEvent("preflight_model_healed", mapOf("file" to file))
            }
        }
        // Failed heals are reported but do not block startup.
        for (file in heal.failed) {
            runCatching {
                Telemetry.dispatchEvent("preflight_heal_failed", mapOf("file" to file))
                CrashReporter.captureException(
                    RuntimeException("preflight heal failed: $file (corrupt model kept, fail-open)"),
                    mapOf("file" to file),
                )
            }
        }
        // Provisioning runs before the probe so the probe finds the extracted binary. Its failures
        // are ignored.
        runCatching { with(BinaryProvisioner) { scope.invoke(extract = WhisperRustService::extractResource) } }
        val probe = runCatching {
            with(PreflightRepairTask) {
                // Re-extraction deletes the file, then extracts the resource of the same name back
                // into that path. If the task throws, probe is null and telemetry reports result
                // "threw".
                scope.invoke(
                    probeRunner = WhisperRustService::runProbe,
                    reextract = { file -> file.delete(); WhisperRustService.extractResource(file.name, file) },
                )
            }
        }.getOrNull()

        runCatching {
            val cpu = WhisperRustService.checkCpuSupport()
            val cpuStatus = when {
                cpu == null -> "unavailable (fail-open)"
                cpu.supported -> "supported"
                else -> "UNSUPPORTED missing=${cpu.missing}"
            }
            println("[Preflight] cpu-check → $cpuStatus")
            // Only a definite result changes the CPU flag: supported clears it, unsupported sets it
            // and records the missing extensions; a null check leaves both untouched.
            if (cpu?.supported == true) {
                runCatching { settings.setCpuIncompatibleWithLocal(false) }
            } else if (cpu != null) {
                runCatching { settings.setCpuIncompatibleWithLocal(true) }
                DeviceStateHolder.setExtensions(cpu.missing)
            }
        }

        val probeExitCode = probe?.exitCode
        val exitStatus = WhisperRustService.describeExitStatus(probeExitCode)
        val binPath = BinaryLocator.locate()
        val deps: Map<String, Any?> = DependencyChecker.checkDependencies(
            exitCode = probeExitCode,
            localDir = binPath ?: AppDirs.getBinDir(),
        )
        runCatching {
            val fields = buildMap<String, Any?> {
                put("result", probe?.result?.name?.lowercase() ?: "threw")
                put("packaged", probe?.packaged)
                put("exit_code", probeExitCode)
                put("exit_status", exitStatus)
                val tail = probe?.stderrTail
                put("error_detail", tail?.takeIf { it.isNotBlank() })
                putAll(deps)
            }
            Telemetry.dispatchEvent("preflight_binary_probe", fields)
        }
        // A null probe is not counted as broken, so a throwing probe task still reaches the record
        // check below.
        val probeBroken = probe?.result == WhisperRustService.RepairStatus.FAILED
        if (probeBroken) {
            runCatching {
                // For example, exit code 127 yields " exit=127", while a null code adds nothing.
                val code = probeExitCode?.let { " exit=$it" } ?: ""
                val statusSuffix = exitStatus?.let { " — $it" } ?: ""
                CrashReporter.captureException(
                    RuntimeException(
                        "preflight binary probe failed (voxd does not execute)$code$statusSuffix",
                    ),
                )
            }
            warningState.value =
                PreflightWarningFactory.fromLoadFailure(
                    loadFailed = true,
                    exitStatus = exitStatus,
                    missingLibraries = deps["dep_missing"] as? String,
                )
            return
        }

        // The warning is replaced only when the factory returns one. Otherwise it stays null.
        PreflightWarningFactory.fromRecordBlocked(SnapConnectionChecker.isSnapConnected("audio-record"))
            ?.let { warningState.value = it }
    }
}

/** The startup preflight AppRoot runs: the warning to show, or null. */
suspend fun runPreflightChecks(settings: SettingsStore): PreflightWarning? = withContext(Dispatchers.IO) {
    // Local state that collects the warning the coroutine writes. Its value after the call is the
    // result.
    val warning = mutableStateOf<PreflightWarning?>(null)
    PreflightCoroutine(settings, warning).startCoroutine(this)
    warning.value
}
