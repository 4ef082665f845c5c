package app.ui

import java.io.File

/**
 * Finds the directory of a packaged engine binary: the app's resources directory of an installed
 * build (`compose.application.resources.dir`) when the binary lies there. Null otherwise, and the
 * callers fall back to [AppDirs.getBinDir], where the binary is extracted from the class path.
 */
object BinaryLocator {
    /**
     * Null when the property is unset or the directory holds no regular file with the binary's
     * name.
     */
    fun locate(): File? =
        System.getProperty("compose.application.resources.dir")
            ?.let { File(it) }
            ?.takeIf { File(it, BinaryNames.binaryName()).isFile }

    /**
     * find and findBinDir return exactly what locate returns.
     */
    fun find(): File? = locate()

    fun findBinDir(): File? = locate()
}
