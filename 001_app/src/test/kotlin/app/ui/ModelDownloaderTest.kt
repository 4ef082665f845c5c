/*
 * Drives ModelDownloader for the Base model against a StubServer, with user.home moved to a temp
 * directory so the model goes to an empty models folder. The first test downloads the model and
 * checks progress, validity and that no partial file remains. The second corrupts the file, has
 * preflightAssets download it again, then points the model URL at a missing path so that the
 * repair fails.
 */
package app.ui

import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

class ModelDownloaderTest {
    /**
     * Field initializers run before init, so the server exists when init reads its baseUrl.
     */
    private val server = stubs.server.start(0)
    private val home = createTempDirectory("garvozo-models").toFile()
    private val savedHome = System.getProperty("user.home")
    private val model = ModelSize.Base

    init {
        System.setProperty("user.home", home.path)
        System.setProperty("garvozo.api.url", server.baseUrl)
    }

    @AfterTest
    fun stop() {
        server.stop()
        System.setProperty("user.home", savedHome)
        System.clearProperty("garvozo.api.url")
        // Cleared too because the second test sets it; left set, later downloads would go to the
        // missing path.
        System.clearProperty("garvozo.models.url")
        home.deleteRecursively()
    }

    private fun file() = File(AppDirs.getModelsDir(), model.fileName)

    @Test
    fun `a downloaded model is checked against the server's checksum and validates`() = runBlocking {
        assertFalse(ModelDownloader.isModelValid(model))
        val progress = ModelDownloader.downloadModel(model).toList()
        // Progress must end at exactly 1 and never go down between values.
        assertEquals(1f, progress.last())
        assertTrue(progress.zipWithNext().all { (a, b) -> a <= b })
        assertTrue(ModelDownloader.isModelDownloaded(model))
        assertTrue(ModelDownloader.isModelValid(model))
        assertTrue(ModelDownloader.isReady(model))
        // No .part file remains once a download has finished.
        assertFalse(File(AppDirs.getModelsDir(), "${model.fileName}.part").exists())
    }

    @Test
    fun `the preflight downloads a corrupt selected model again, and keeps it when that fails`() = runBlocking {
        ModelDownloader.downloadModel(model).toList()
        // Appended bytes make the file disagree with its checksum, which isModelValid reports.
        file().appendText("corrupt")
        assertFalse(ModelDownloader.isModelValid(model))
        // healed lists the file that preflightAssets downloaded again.
        assertEquals(listOf(model.fileName), ModelDownloader.preflightAssets(model.fileName).healed)
        assertTrue(ModelDownloader.isModelValid(model))

        file().appendText("corrupt")
        System.setProperty("garvozo.models.url", server.baseUrl + "/no-such-models")
        assertEquals(listOf(model.fileName), ModelDownloader.preflightAssets(model.fileName).failed)
        // The failed repair leaves the corrupt file in place, and isReady is false for a model
        // that fails validation.
        assertTrue(file().readText().endsWith("corrupt"))
        assertFalse(ModelDownloader.isReady(model))
    }
}
