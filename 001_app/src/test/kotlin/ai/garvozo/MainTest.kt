package ai.garvozo

import app.ui.AudioChannel
import kotlin.test.Test
import kotlin.test.assertEquals

class MainTest {
    @Test
    fun `the start-up window is the requested size clamped to the screen minus the margin`() {
        // Clamped: 1366 − 24 = 1342 and 768 − 24 = 744, a margin of 24 each way.
        assertEquals(AudioChannel(1342, 744), fitToScreen(1440, 900, 1366, 768))
        assertEquals(AudioChannel(1100, 800), fitToScreen(1100, 800, 1920, 1080))
        // A screen smaller than the margin still gives a window of at least 1 x 1.
        assertEquals(AudioChannel(1, 1), fitToScreen(1100, 800, 20, 10))
    }
}
