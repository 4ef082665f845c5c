/*
 * Tests the startup preflight with user.home in a temp directory: runPreflightChecks on a real
 * settings store, and PreflightRepairTask with a scripted probe. The first test starts with the
 * CPU-incompatible flag set and expects the preflight to place an executable engine and clear that
 * flag, leaving onboarding unchanged. The second gives the repair task a probe that fails once and
 * then succeeds, and checks that only a non-packaged install re-extracts.
 */
package app.ui

import ai.garvozo.feature.record.service.PreflightRepairTask
import ai.garvozo.feature.record.service.WhisperRustService.ProbeOutcome
import ai.garvozo.feature.record.service.WhisperRustService.RepairStatus
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class PreflightTest {
    private val home = createTempDirectory("garvozo-preflight").toFile()
    private val savedHome = System.getProperty("user.home")

    init {
        System.setProperty("user.home", home.path)
    }

    @AfterTest
    fun cleanUp() {
        System.setProperty("user.home", savedHome)
        home.deleteRecursively()
    }

    @Test
    fun `startup preflight provisions the engine, probes it and records CPU support under its own key`() = runBlocking {
        val settings = SettingsStore(EncryptedKeyVault(object : TextChannel {
            private var key: String? = null
            override fun send(message: String) { key = message }
            override fun poll(): String? = key
        }))
        // Set to true first, so reading false afterwards shows the preflight wrote the flag
        // itself.
        settings.setCpuIncompatibleWithLocal(true)

        assertNull(runPreflightChecks(settings))

        assertTrue(File(AppDirs.getBinDir(), BinaryNames.binaryName()).canExecute())
        assertFalse(settings.cpuIncompatibleWithLocal.first())
        // Onboarding stays false, so writing the CPU flag did not touch the onboarding key.
        assertFalse(settings.onboardingCompleted.first())
    }

    @Test
    fun `a failing engine is re-extracted in a dev install but never in a packaged one`() = runBlocking {
        val exe = File(home, "loomfyd").apply { writeText("broken") }
        var probes = 0
        // Each call counts up: the first probe fails with exit code 132 and the stderr text, every
        // later one succeeds with 0.
        val probe = { _: File -> ProbeOutcome(++probes > 1, if (probes > 1) 0 else 132, "illegal instruction") }
        with(PreflightRepairTask) {
            // Dev install: the first probe fails, reextract returns true, the second probe
            // succeeds, giving HEALED.
            val dev = invoke(binFile = exe, packagedOverride = false, probeRunner = probe, reextract = { true })
            assertEquals(RepairStatus.HEALED, dev.result)

            // Reset so the packaged run again starts with a failing first probe.
            probes = 0
            // reextract throws if called; the result keeps the first probe's exit code 132 and
            // stderr, so no successful probe followed.
            val packaged = invoke(binFile = exe, packagedOverride = true, probeRunner = probe, reextract = { error("re-extracted") })
            assertEquals(listOf<Any?>(RepairStatus.FAILED, 132, "illegal instruction"), listOf(packaged.result, packaged.exitCode, packaged.stderrTail))
        }
    }
}
