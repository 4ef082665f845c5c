/*
 * Renders an 8 by 8 ImageComposeScene so both resolve calls run inside a composition. A dynamic
 * message must come back unchanged and a resource message must equal its looked-up string.
 */
package app.ui

import androidx.compose.ui.ImageComposeScene
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_generic
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import kotlin.test.Test
import kotlin.test.assertEquals

class ErrorMessageTest {
    @Test
    fun resolveGivesReadyTextAsItIsAndLooksUpResources() {
        var texts = emptyList<String>()
        val scene = ImageComposeScene(8, 8) {
            texts = listOf(
                ErrorMessage.DynamicMessage("Quota used up").resolve(),
                ErrorMessage.ResourceMessage(Res.string.error_generic).resolve(),
            )
        }
        // Closing in finally frees the scene even when rendering throws.
        try {
            scene.render()
        } finally {
            scene.close()
        }
        assertEquals(listOf("Quota used up", runBlocking { getString(Res.string.error_generic) }), texts)
    }
}
