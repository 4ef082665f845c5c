package app.ui

/** The file name of the local engine binary (`loomfyd`), with `.exe` on Windows. */
object BinaryNames {
    private const val BASE_NAME = "loomfyd"

    /**
     * Matches "win" anywhere in os.name, ignoring case, as in "Windows 11".
     */
    fun binaryName(): String =
        if (System.getProperty("os.name").lowercase().contains("win")) "$BASE_NAME.exe" else BASE_NAME

    /**
     * Same value as binaryName.
     */
    fun defaultName(): String = binaryName()
}
