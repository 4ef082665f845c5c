/*
 * Scans the source trees for string-resource keys and checks each one against the generated Res
 * tables. Keys come from Kotlin uses of Res.string.name and from getName(Res.string.INSTANCE)
 * calls. For the second kind, the first letter of the name is lowercased to match the key, so
 * getTrialOfferTitle gives trialOfferTitle. Files under generated/resources are skipped.
 */
package garvozo.composeapp.generated.resources

import java.io.File
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getString
import kotlin.test.Test
import kotlin.test.assertTrue

@OptIn(InternalResourceApi::class)
class ResTest {
    private val usedKeys: Set<String> by lazy {
        val kotlinUse = Regex("""Res\.string\.([a-z]\w*)""")
        val javaUse = Regex("""get(\w+)\(Res\.string\.INSTANCE\)""")
        // The roots are relative paths, so they resolve against the working directory the test
        // runs in.
        listOf("001_app/src/main/java", "002_garvozo/src/main/java").flatMap { root ->
            File(root).walk().filter { it.extension == "kt" || it.extension == "java" }
                .filterNot { it.path.contains("generated/resources") }
                .flatMap { file ->
                    val text = file.readText()
                    kotlinUse.findAll(text).map { it.groupValues[1] } +
                        javaUse.findAll(text).map { it.groupValues[1].replaceFirstChar(Char::lowercase) }
                }.toList()
        }.toSet()
    }

    @Test
    fun everyKeyTheCodeUsesResolvesToText() = runBlocking {
        // The floor of 300 keys catches a scan that found no sources, which would otherwise pass
        // with nothing to check.
        assertTrue(usedKeys.size > 300, "found ${usedKeys.size} keys")
        val missing = usedKeys - Res.allStringResources.keys
        assertTrue(missing.isEmpty(), "keys without a value: $missing")
        val empty = usedKeys.filter { getString(Res.allStringResources.getValue(it)).isBlank() }
        assertTrue(empty.isEmpty(), "keys with empty text: $empty")
    }

    @Test
    fun formatArgumentsAreFilledIn() = runBlocking {
        val text = getString(Res.string.trial_offer_title, 14, "Pro")
        // The resolved text must contain both arguments and no leftover % placeholder.
        assertTrue("14" in text && "Pro" in text && "%" !in text, text)
    }
}
