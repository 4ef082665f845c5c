/*
 * Sends a survey answer through AcquisitionSourceViewModel and Analytics to the stub server.
 * user.home is redirected to a temporary directory for the test and restored in cleanUp.
 */
package app.ui

import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The "How did you hear about us?" answer goes through the view model and Analytics to the stand-in's /batch. */
class AcquisitionSurveyTest {
    private val home = createTempDirectory("garvozo-survey").toFile()
    private val savedHome = System.getProperty("user.home")
    private val server = stubs.server.start(0)

    init {
        System.setProperty("user.home", home.path)
    }

    @AfterTest
    fun cleanUp() {
        // Analytics.init and shutdown are called on the name itself, so its state outlives this
        // test instance unless it is shut down here.
        Analytics.shutdown()
        server.stop()
        System.setProperty("user.home", savedHome)
        home.deleteRecursively()
    }

    @Test
    fun `a submitted answer reaches the analytics endpoint with its trimmed detail`() = runBlocking {
        // The channel just remembers the last message sent, which lets EncryptedKeyVault get back
        // the key it stored.
        val settings = SettingsStore(EncryptedKeyVault(object : TextChannel {
            private var key: String? = null
            override fun send(message: String) { key = message }
            override fun poll(): String? = key
        }))
        Analytics.init(settings, apiKey = "test-key", host = server.baseUrl, dir = File(home, "posthog"))
        val vm = AcquisitionSourceViewModel()
        vm.onAction(SurveyAction.SelectSource(AcquisitionSource.YouTube))
        vm.onAction(SurveyAction.DetailChanged("  a tech channel  "))
        vm.onAction(SurveyAction.Submit)
        assertEquals(SurveyEvent.Done, withTimeout(5_000) { vm.events.first() })

        Analytics.flush()
        // The test does not assume flush has already delivered the event, so it polls the stub's
        // recorded events every 100 ms for up to 20 s.
        val props = withTimeout(20_000) {
            var found: JsonObject? = null
            while (found == null) {
                found = synchronized(server.state) {
                    // A JSON string element's toString includes its quotes, hence the trim before
                    // comparing.
                    server.state.analyticsEvents.lastOrNull { it["event"]?.toString()?.trim('"') == "acquisition_source_answered" }
                }?.get("properties") as? JsonObject
                if (found == null) delay(100)
            }
            found
        }
        assertEquals("youtube", props["source"]?.jsonPrimitive?.content)
        // The spaces typed around the detail must be gone from the sent event.
        assertEquals("a tech channel", props["detail"]?.jsonPrimitive?.content)
    }
}
