package app.ui

/**
 * Detects if the application is running inside a Flatpak or Snap sandbox.
 * Results are cached to avoid repeated file system checks.
 */
object SandboxDetector {

    /**
     * Each value is computed on first access and then reused for the life of the process.
     */
    private val flatpakCheck by lazy { detectFlatpak() }
    private val snapCheck by lazy { detectSnap() }
    /**
     * Computing this reads isFlatpak and isSnap through their own lazies, so those checks still
     * run only once.
     */
    private val updateCommandValue by lazy { detectUpdateCommand() }
    private val packageTypeValue by lazy { detectPackageType() }

    val isFlatpak: Boolean
        get() = flatpakCheck

    val isSnap: Boolean
        get() = snapCheck

    val isSandboxed: Boolean
        get() = isFlatpak || isSnap

    val updateCommand: String?
        get() = updateCommandValue

    val packageType: String
        get() = packageTypeValue

    private fun detectFlatpak(): Boolean = PackagingInfo.isFlatpak()

    /**
     * Any non-blank SNAP variable counts as running under Snap.
     */
    private fun detectSnap(): Boolean = !System.getenv("SNAP").isNullOrBlank()

    private fun detectUpdateCommand(): String? = PackagingInfo.updateCommand()

    private fun detectPackageType(): String = PackagingInfo.packageType()
}
