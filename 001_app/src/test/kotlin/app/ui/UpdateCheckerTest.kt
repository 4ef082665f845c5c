/*
 * Covers update checking at two levels. The first drives UpdateChecker and ServiceStarter against
 * the fixture server. It also verifies that a check publishes the latest release to RemoteConfig
 * and stores the check time in SettingsStore. The second calls the pure checkForUpdate function
 * with a hand-built response, to cover each policy outcome.
 */
package app.ui

import ai.garvozo.updates.LatestReleaseDto
import ai.garvozo.updates.UpdateCheckResponseDto
import ai.garvozo.updates.UpdatePolicyDto
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class UpdateCheckerTest {
    private val f = AiToolsFixture()

    @AfterTest
    fun stop() = f.close()

    @Test
    fun `the check asks the server and the manual check records its time`() = runBlocking {
        val settings = f.koin.get<SettingsStore>()
        val remote = RemoteConfig()
        val checker = UpdateChecker(f.koin.get(), settings, remote, currentVersion = "1.0.0")
        val starter = ServiceStarter(checker, settings)

        // The current version 1.0.0 is below forceBelow 1.5.0. The checker's state therefore
        // becomes ForceUpdate, while the starter reports the coarser Available.
        f.server.setLatestRelease("2.0.0", forceBelow = "1.5.0")
        assertEquals(ServiceStarter.UpdateCheckOutcome.Available, starter.checkForUpdate())
        assertEquals("2.0.0", assertIs<UpdateStatus.ForceUpdate>(checker.state.value).latest?.version)
        assertEquals("2.0.0", remote.latestRelease.value?.version)
        assertTrue(settings.lastUpdateCheckAt.first() > 0)

        // With no latest release set on the server, the same check reports UpToDate.
        f.server.setLatestRelease(null)
        assertEquals(ServiceStarter.UpdateCheckOutcome.UpToDate, starter.checkForUpdate())
    }

    @Test
    fun `force, strong, soft, up to date and dismissed`() {
        val latest = LatestReleaseDto(version = "2.0.0", url = "http://127.0.0.1/r")
        // force defaults to 0.0.0, which no tested version is below, and recommend and dismissed
        // default to null.
        fun check(current: String, force: String = "0.0.0", recommend: String? = null, dismissed: String? = null) =
            checkForUpdate(current, UpdateCheckResponseDto(latest, UpdatePolicyDto(force, recommend)), dismissed)

        assertIs<UpdateStatus.ForceUpdate>(check("1.0.0", force = "1.5.0"))
        assertIs<UpdateStatus.StronglyRecommended>(check("1.0.0", recommend = "1.5.0"))
        // 1.9.0 meets the 1.5.0 recommendation but is below 2.0.0, so only a soft notice follows.
        assertIs<UpdateStatus.SoftNotify>(check("1.9.0", recommend = "1.5.0"))
        assertEquals(UpdateStatus.UpToDate, check("2.0.0"))
        // Dismissing 2.0.0 hides the soft notice that 1.9.0 would otherwise get.
        assertEquals(UpdateStatus.UpToDate, check("1.9.0", dismissed = "2.0.0"))
        // A dismissal never hides a strong recommendation.
        assertIs<UpdateStatus.StronglyRecommended>(check("1.0.0", recommend = "1.5.0", dismissed = "2.0.0"))
        // An unparsable current version yields CheckFailed rather than throwing.
        assertIs<UpdateStatus.CheckFailed>(check("not-a-version"))
    }
}
