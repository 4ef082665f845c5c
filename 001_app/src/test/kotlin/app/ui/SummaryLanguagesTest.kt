/*
 * Drives SummarySettingsViewModel obtained from the AiToolsFixture container. Each test waits on
 * its uiState with awaitState until a condition holds. The tests cover loading the language list
 * from the fixture server and storing both chosen summary languages. They also cover reusing the
 * cached list once the server is stopped, and showing an error when there is neither a server nor
 * a cache.
 */
package app.ui

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

class SummaryLanguagesTest {
    private val f = AiToolsFixture()
    private val settings = f.koin.get<SettingsStore>()

    @AfterTest
    fun stop() = f.close()

    @Test
    fun `languages load, and each chosen language is stored where it is read`() {
        val vm = f.koin.get<SummarySettingsViewModel>()
        // The fixture server delivers 16 languages, and the first entry in the UI list carries a
        // null code.
        val state = awaitState(vm.uiState) { it.supportedLanguages.size == 16 }
        assertNull(state.languageUiModels.first().code)

        vm.dispatch(SettingsAction.SetContextSummaryLanguage("fr"))
        vm.dispatch(SettingsAction.SetFinalSummaryLanguage("de"))
        awaitState(vm.uiState) { it.contextSummaryLanguage == "fr" && it.finalSummaryLanguage == "de" }
        assertEquals("de", runBlocking { settings.finalSummaryLanguage.first() })
    }

    @Test
    fun `a loaded list is cached and comes back when the server is down`() {
        awaitState(f.koin.get<SummarySettingsViewModel>().uiState) { it.supportedLanguages.size == 16 }
        // Fresh reads: a DataStore collector whose first read overlaps the write can miss it.
        runBlocking { withTimeout(10_000) { while (settings.supportedLanguages.first()?.size != 16) delay(20) } }
        // A new view model is fetched after the server stops, so it has to load again. It must
        // then fall back to the cached list without setting hasError.
        f.server.stop()
        val state = awaitState(f.koin.get<SummarySettingsViewModel>().uiState) { it.supportedLanguages.size == 16 && !it.isLoading }
        assertFalse(state.hasError)
    }

    @Test
    fun `offline without a cache, the error shows`() {
        // No earlier load ran in this test, so nothing is cached and the failed fetch has to
        // surface as hasError.
        f.server.stop()
        awaitState(f.koin.get<SummarySettingsViewModel>().uiState) { it.hasError }
    }
}
