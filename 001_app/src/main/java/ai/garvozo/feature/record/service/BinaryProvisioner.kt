package ai.garvozo.feature.record.service

import app.ui.AppDirs
import app.ui.BinaryLocator
import app.ui.BinaryNames
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/**
 * Restore a usable engine binary for a DEV install by extracting the binary and
 * its sherpa-onnx native libs, then checking that it is executable. Returns true
 * if it's in place and executable.
 *
 * Injection seams:
 *  - [extract] — `(resourceName, destination) -> ok`.
 *  - [stubPresent] — whether the Vulkan stub resource exists; defaults to a
 *    live resource lookup.
 */
object BinaryProvisioner {
    suspend operator fun CoroutineScope.invoke(
        os: String? = null,
        packagedOverride: Boolean? = null,
        dir: File? = null,
        extract: (String, File) -> Boolean,
        stubPresent: Boolean? = null,
    ): Boolean {
        // An override is lowercased so that values like "Windows" still match the contains check
        // below.
        val osName = os?.lowercase(Locale.ROOT) ?: WhisperRustService.osName
        val located = BinaryLocator.find()
        val packaged = packagedOverride ?: (located != null)
        // The precedence is an explicit dir, then the located directory, then AppDirs.binDir.
        val binDir = dir ?: located ?: AppDirs.getBinDir()
        val bin = File(binDir, BinaryNames.binaryName())
        // A packaged install is never extracted over; only verify it exists
        // and is executable.
        if (packaged) return bin.exists() && bin.canExecute()
        if (!binDir.exists()) binDir.mkdirs()
        // Only the binary's extraction decides early failure. The results of the library and stub
        // extractions below are ignored, and the final check looks only at the binary.
        val ok = extract(bin.name, bin)
        if (!ok) {
            println(
                "WhisperRustService: [ERROR] Could not provision ${bin.name} " +
                "— local transcription is unavailable.")
            return false
        }
        // Co-extract the sherpa-onnx native libs this OS bundles next to the binary.
        for (name in WhisperRustService.sherpaLibraryNames(osName)) extract(name, File(binDir, name))
        // On Windows, also extract the Vulkan loader stub next to the engine
        // when the stub resource is present.
        if (osName.contains("windows")) {
            val stub = "vulkan-stub/vulkan-1.dll"
            val present = stubPresent
                ?: (this.javaClass.getResource("/native/windows-x64/$stub") != null)
            if (present) {
                // The stub keeps its subfolder, landing at binDir/vulkan-stub/vulkan-1.dll, so
                // that folder is created before extracting.
                val stubFile = File(binDir, stub)
                stubFile.parentFile?.mkdirs()
                extract(stub, stubFile)
            }
        }
        return bin.exists() && bin.canExecute()
    }
}
