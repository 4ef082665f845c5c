package ai.garvozo.feature.record.service

import app.ui.AppDirs
import app.ui.BinaryLocator
import app.ui.BinaryNames
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * The startup-preflight task: probes the engine binary once and, for a dev
 * install whose binary fails the probe, re-extracts it and probes again. A
 * PACKAGED install is never re-extracted. Returns the report rather than
 * mutating shared state.
 */
object PreflightRepairTask {
    suspend operator fun CoroutineScope.invoke(
        binFile: File? = null,
        packagedOverride: Boolean? = null,
        probeRunner: (File) -> WhisperRustService.ProbeOutcome,
        reextract: (File) -> Boolean,
    ): WhisperRustService.BinaryProbeReport {
        val located = BinaryLocator.find()
        val dir = located ?: AppDirs.getBinDir()
        // An explicit binFile replaces the located or default path, but the packaged flag still
        // comes from the locator.
        val exe = binFile ?: File(dir, BinaryNames.binaryName())
        // An explicit override wins; otherwise an install counts as PACKAGED exactly when
        // BinaryLocator found a location.
        val packaged = packagedOverride ?: (located != null)
        return if (!exe.exists()) {
            // Binary missing: nothing to probe.
            WhisperRustService.BinaryProbeReport(
                WhisperRustService.RepairStatus.SKIPPED, null, null, packaged)
        } else {
            val probe = WhisperRustService.safeProbe(probeRunner, exe)
            if (probe.ok) {
                // Probe OK: no re-extraction needed.
                WhisperRustService.BinaryProbeReport(
                    WhisperRustService.RepairStatus.HEALTHY, null, null, packaged)
            } else if (packaged) {
                // A packaged install is never re-extracted; report the failure
                // with the probe's diagnostics.
                println(
                    "[Preflight] voxd probe failed in a PACKAGED install " +
                    "— cannot self-heal (OS package layer owns it)")
                WhisperRustService.BinaryProbeReport(
                    WhisperRustService.RepairStatus.FAILED, probe.exitCode, probe.stderrTail, packaged)
            } else {
                // Dev install: re-extract from the bundle and probe again.
                println(
                    "[Preflight] voxd failed the execution probe " +
                    "— re-extracting from bundle")
                // A throwing reextract counts as a failed extraction, so the task reports FAILED
                // instead of propagating the exception.
                val reextracted = runCatching { reextract(exe) }.getOrDefault(false)
                // The binary is probed again only after a successful extraction. Otherwise a
                // failed outcome with null diagnostics stands in, so the FAILED report below
                // carries the first probe's exit code and stderr.
                val reprobe = if (reextracted)
                    WhisperRustService.safeProbe(probeRunner, exe)
                else
                    WhisperRustService.ProbeOutcome(false, null, null)
                if (reprobe.ok) {
                    WhisperRustService.BinaryProbeReport(
                        WhisperRustService.RepairStatus.HEALED, null, null, packaged)
                } else {
                    // Relay the repair run's diagnostics, falling back to the
                    // original probe's.
                    WhisperRustService.BinaryProbeReport(
                        WhisperRustService.RepairStatus.FAILED,
                        reprobe.exitCode ?: probe.exitCode,
                        reprobe.stderrTail ?: probe.stderrTail,
                        packaged)
                }
            }
        }
    }
}
