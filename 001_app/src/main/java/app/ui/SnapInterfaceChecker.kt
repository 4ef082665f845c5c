package app.ui

import java.util.concurrent.TimeUnit

object SnapInterfaceChecker {

    /**
     * Checks if the given Snap interface is connected.
     *
     * Returns:
     * - true: snapctl returned exit code 0
     * - false: snapctl returned exit code 1
     * - null: any other exit code, or this is not a Snap environment, or an error occurred
     */
    fun isSnapInterfaceConnected(
        interfaceName: String,
        snap: Boolean = SandboxDetector.isSnap,
        runCommand: (List<String>) -> Int? = ::runForExitCode,
    ): Boolean? {
        // Outside Snap, snapctl is never run and the result is reported as undetermined.
        if (!snap) return null

        val exitCode = runCommand(listOf("snapctl", "is-connected", interfaceName))
        // Only exit codes 0 and 1 are treated as meaningful. Any other code, or null from a
        // timeout or failure, gives null.
        return when (exitCode) {
            0 -> true
            1 -> false
            else -> null
        }
    }

    private fun runForExitCode(command: List<String>): Int? {
        return try {
            val proc = ProcessBuilder(command)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()

            // The wait is bounded to 2 seconds so a hung snapctl cannot block the caller.
            val completed = proc.waitFor(2, TimeUnit.SECONDS)
            if (!completed) {
                // A process that times out is killed, and the result is null.
                proc.destroyForcibly()
                null
            } else {
                proc.exitValue()
            }
        } catch (_: Exception) {
            // Failing to start the process, such as when snapctl is absent, also gives null.
            null
        }
    }
}
