/*
 * Checks that each settings action dispatched through SummarySettingsViewModel lands in the
 * matching SettingsStore flow, leaves the other settings at the values asserted, and shows up in
 * the view model's uiState. Each action is awaited before the next is sent, so every wait sees
 * only its own write.
 */
package app.ui

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

class SettingsToggleTest {
    private val f = AiToolsFixture()

    /**
     * Runs after each test to close the fixture created for it.
     */
    @AfterTest
    fun stop() = f.close()

    // Each read is a fresh one: a long-lived collector started beside the write may miss it.
    private fun <T> Flow<T>.await(value: T) = runBlocking { withTimeout(10_000) { while (first() != value) delay(20) } }

    @Test
    fun `each setting is stored under the key its readers use`() {
        val settings = f.koin.get<SettingsStore>()
        val vm = SummarySettingsViewModel(settings, f.koin.get(), RecordingJobStore(f.koin.get()))

        // Each dispatch is followed by a fresh read, polled every 20 ms for up to 10 s, of the
        // value it should store.
        vm.dispatch(SettingsAction.ToggleTelemetry(false))
        settings.telemetryEnabled.await(false)
        vm.dispatch(SettingsAction.ToggleKeywordNotifications(false))
        settings.keywordNotificationsEnabled.await(false)
        vm.dispatch(SettingsAction.ToggleKeywordSound(false))
        settings.keywordSoundEnabled.await(false)
        vm.dispatch(SettingsAction.ToggleAutoSendRecordings(true))
        settings.autoSendRecordings.await(true)
        vm.dispatch(SettingsAction.SetContextSummaryLanguage("pt"))
        settings.contextSummaryLanguage.await("pt")
        vm.dispatch(SettingsAction.SetFinalSummaryLanguage("en"))
        settings.finalSummaryLanguage.await("en")

        // None of them touched the other settings.
        runBlocking {
            assertEquals(false, settings.dontShowAudioWarning.first())
            // Unlike the others, this one is expected to read true.
            assertEquals(true, settings.guestTrialOfferSeen.first())
            assertEquals(false, settings.guestFirstOpenTracked.first())
            assertEquals(false, settings.localKeyNoticeSeen.first())
            assertEquals(null, settings.activeWorkspaceId.first())
        }
        // The screen's state shows what was stored.
        val state = awaitState(vm.uiState) { it.finalSummaryLanguage == "en" }
        // The list order matches the five state fields read; finalSummaryLanguage was already
        // checked by the awaitState predicate.
        assertEquals(
            listOf(false, false, false, true, "pt"),
            listOf(state.telemetryEnabled, state.keywordNotificationsEnabled, state.keywordSoundEnabled, state.autoSendRecordings, state.contextSummaryLanguage),
        )
    }
}
