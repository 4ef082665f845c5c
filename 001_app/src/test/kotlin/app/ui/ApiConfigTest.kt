/*
 * Checks that ApiConfig takes its base URL from a system property, falls back to an environment
 * variable and then a loopback default, and turns the HTTP scheme into the matching socket scheme
 * while keeping host and port.
 */
package app.ui

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals

class ApiConfigTest {
    private val saved = System.getProperty("garvozo.api.url")

    @AfterTest
    fun restore() {
        if (saved == null) System.clearProperty("garvozo.api.url") else System.setProperty("garvozo.api.url", saved)
    }

    @Test
    fun baseUrlComesFromTheSettingAndTheSocketBaseFollowsIt() {
        System.setProperty("garvozo.api.url", "https://api.test:9443")
        assertEquals("https://api.test:9443", ApiConfig.baseUrl())
        assertEquals("wss://api.test:9443", ApiConfig.wsBase())

        System.clearProperty("garvozo.api.url")
        val fromEnv = System.getenv("GARVOZO_API_URL")?.takeIf { it.isNotBlank() }
        assertEquals(fromEnv ?: "http://127.0.0.1:8765", ApiConfig.baseUrl())
        // The socket form of an environment URL can't be known in advance, so it is only checked
        // against the default.
        if (fromEnv == null) assertEquals("ws://127.0.0.1:8765", ApiConfig.wsBase())
    }
}
