/*
 * Walks a TourController through a two-step tour backed by a TourSeenStore over the container's
 * settings store. Stepping past the last step is expected to hide the tour and record its key as
 * seen. The controller gets the test's coroutine scope plus two lambdas, one that reads the seen
 * flag and one that marks it.
 */
package app.ui

import androidx.compose.ui.geometry.Rect
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class TourTest {
    private val f = AiToolsFixture()

    @AfterTest
    fun stop() = f.close()

    @Test
    fun `finishing a tour marks it seen in the settings store`() = runBlocking {
        val seen = TourSeenStore(f.koin.get())
        val tour = TourController("record_v1", this, { seen.seenTourKeys.first().contains("record_v1") }, { seen.markTourSeen("record_v1") })
        tour.updateItems(listOf("record", "history"))
        // No step is visible until items also have rects registered through putRect.
        assertFalse(tour.hasVisibleSteps)
        tour.putRect("record", Rect(0f, 0f, 10f, 10f))
        tour.putRect("history", Rect(0f, 20f, 10f, 30f))
        assertFalse(tour.isTourSeen())

        tour.selectFirst()
        assertEquals("record", tour.resolveSelected())
        tour.selectNext()
        assertEquals("history", tour.resolveSelected())
        tour.selectNext()
        assertFalse(tour.isVisible)
        // Marking the tour seen runs as a suspend call in the test's scope. The test therefore
        // waits on the store's flow for the key instead of checking it at once.
        kotlinx.coroutines.withTimeout(10_000) { seen.seenTourKeys.first { "record_v1" in it } }
        assertTrue(tour.isTourSeen())
    }
}
