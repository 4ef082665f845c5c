/*
 * Checks how renewalStateFor picks the profile's renewal line. A trial reads as TRIAL_ENDS even
 * when canceled, a paid cancellation reads as ACCESS_ENDS, and PAST_DUE still renews.
 */
package app.ui

import kotlin.test.Test
import kotlin.test.assertEquals

class RenewalStateTest {
    @Test
    fun theProfileRenewalLineFollowsTrialThenCancellation() {
        assertEquals(RenewalState.TRIAL_ENDS, renewalStateFor(isTrial = true, status = "CANCELED"))
        assertEquals(RenewalState.ACCESS_ENDS, renewalStateFor(isTrial = false, status = "CANCELED"))
        assertEquals(RenewalState.RENEWS, renewalStateFor(isTrial = false, status = "PAST_DUE"))
    }
}
