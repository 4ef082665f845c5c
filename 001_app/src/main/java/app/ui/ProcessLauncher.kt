/*
 * createProcessVarargs only delegates to createProcess. addLibraryPath changes nothing when the
 * file has no parent directory.
 */
package app.ui

import java.io.File
import java.util.Locale

/** Builds [ProcessBuilder]s that run an executable from its own directory, with that
 * directory added to the library search path. */
object ProcessLauncher {

    fun createProcess(file: File, args: List<String>): ProcessBuilder {
        val processBuilder = ProcessBuilder(listOf(file.absolutePath) + args)
        file.parentFile?.let { processBuilder.directory(it) }
        addLibraryPath(processBuilder, file.parentFile)
        return processBuilder
    }

    fun createProcessVarargs(file: File, vararg args: String): ProcessBuilder =
        createProcess(file, args.toList())

    fun addLibraryPath(builder: ProcessBuilder, dir: File?) {
        if (dir == null) return
        val libDir = dir.absolutePath
        val env = builder.environment()
        val os = System.getProperty("os.name").lowercase(Locale.ROOT)
        // "mac" is tested first, then "win"; any other os.name falls through to LD_LIBRARY_PATH.
        when {
            os.contains("mac") ->
                env["DYLD_LIBRARY_PATH"] = prependPath(env["DYLD_LIBRARY_PATH"], libDir)
            os.contains("win") ->
                WindowsPathEnv.addDirectoryToPath(env, dir)
            else ->
                env["LD_LIBRARY_PATH"] = prependPath(env["LD_LIBRARY_PATH"], libDir)
        }
    }

    /**
     * The new directory goes in front so the loader searches it first; existing "/usr/lib" and
     * path "/opt/x" give "/opt/x:/usr/lib", while a null or empty value gives "/opt/x" alone.
     */
    private fun prependPath(existing: String?, path: String): String =
        if (existing.isNullOrEmpty()) path else "$path:$existing"
}
