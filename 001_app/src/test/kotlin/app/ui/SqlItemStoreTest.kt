/*
 * Exercises SqlItemStore against a real SQLite file in a temp directory. The directory, driver and
 * schema are built as fields, so under the JUnit per-method instance model each test gets its own
 * empty database. Each test writes through the store's suspend methods and reads back through its
 * queries and its sessions flow. cleanUp closes the driver before deleting the directory, so the
 * file is no longer held open when it is removed.
 */
package app.ui

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.io.File
import java.util.Properties
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class SqlItemStoreTest {
    private val dir = createTempDirectory("garvozo-store").toFile()
    private val driver =
        JdbcSqliteDriver("jdbc:sqlite:${File(dir, "garvozo_local.db").absolutePath}?foreign_keys=true", Properties())
            .also { LocalDatabase.schema().create(it) }
    private val store = SqlItemStore(LocalDatabase(driver))

    /**
     * Builds a row in PROCESSING status whose two timestamp fields both equal createdAt; the other
     * fields are fixed values.
     */
    private fun pending(id: String, createdAt: Long) =
        LocalSessionEntity(id, "PROCESSING", createdAt, createdAt, null, 0, "en", null, "MIC", null, "{}", null)

    /**
     * The speaker alternates with order parity and the start time is order times 100 ms, so order
     * 2 gives speaker 0 starting at 200.
     */
    private fun segment(id: String, order: Int, text: String) =
        LocalTranscriptSegmentEntity(sessionId = id, orderIdx = order, speakerId = order % 2, text = text, startTimeMs = order * 100L, endTimeMs = null)

    @AfterTest
    fun cleanUp() {
        driver.close()
        dir.deleteRecursively()
    }

    @Test
    fun sessionWithSegmentsIsSavedRenamedQueuedAndDeleted() = runBlocking {
        store.saveSession(pending("s1", 1))
        store.saveSegments("s1", "COMPLETED", "en", listOf(segment("s1", 0, "old")))
        // This second save hands segments out of order and omits "old". The read below expects a,
        // b, c, so a save replaces the earlier list and reads come back sorted by orderIdx.
        store.saveSegments("s1", "COMPLETED", "de", listOf(segment("s1", 2, "c"), segment("s1", 0, "a"), segment("s1", 1, "b")))
        assertEquals(listOf("a", "b", "c"), store.getSegments("s1").map { it.text })
                store.updateSpeakerNames("s1", """{"1":"Ana"}""")
        val saved = store.findSession("s1")!!
        assertEquals(listOf("COMPLETED", "de", """{"1":"Ana"}"""), listOf(saved.status, saved.detectedLanguage, saved.speakerNamesJson))

        store.updateSessionFlags("s1", syncPending = true, wantSummaryOnSync = true, syncAttempts = 0)
        store.incrementSyncAttempts("s1")
        // loadSessions lists only sessions flagged syncPending; the single increment takes the
        // attempts count from 0 to 1.
        assertEquals(listOf("s1" to 1), store.loadSessions().map { it.id to it.syncAttempts })
        store.updateSessionFlags("s1", syncPending = false, wantSummaryOnSync = true, syncAttempts = 1)
        assertTrue(store.loadSessions().isEmpty())

        // Deleting the row takes its segments with it through the foreign-key cascade.
        store.deleteSession("s1")
        assertEquals(emptyList(), store.observeSessions().first())
        assertTrue(store.getSegments("s1").isEmpty())
    }

    @Test
    fun sessionsLeftProcessingAreMarkedError() = runBlocking {
        store.saveSession(pending("left", 1))
        store.saveSession(pending("done", 2).copy(status = "COMPLETED"))
        // Only the row still in PROCESSING takes the error text, and the completed row keeps a
        // null error. The expected list puts createdAt 2 ahead of createdAt 1.
        store.markProcessingSessionsFailed("interrupted by app restart")
        assertEquals(
            listOf("done" to null, "left" to "interrupted by app restart"),
            store.observeSessions().first().map { it.id to it.error },
        )
        assertEquals("ERROR", store.findSession("left")!!.status)
    }
}
