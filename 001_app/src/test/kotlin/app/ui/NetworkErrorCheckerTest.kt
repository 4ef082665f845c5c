/*
 * A ConnectException two causes deep counts as a connection error, while an IOException with no
 * connection failure under it does not, so an IOException alone is not enough.
 */
package app.ui

import java.io.IOException
import java.net.ConnectException
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class NetworkErrorCheckerTest {
    @Test
    fun aConnectionFailureAnywhereInTheCauseChainCountsAsNoConnectivity() {
        assertTrue(NetworkErrorChecker.isConnectionError(IllegalStateException("wrapped", IOException(ConnectException("refused")))))
        assertFalse(NetworkErrorChecker.isConnectionError(IllegalStateException("bad body", IOException("EOF"))))
    }
}
