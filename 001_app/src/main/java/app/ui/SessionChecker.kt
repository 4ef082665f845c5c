package app.ui

/**
 * Runs the [AuthService] session check.
 */
internal class SessionChecker(private val authService: AuthService) {
    /**
     * Suspends until the service's check finishes; any failure it throws reaches the caller.
     */
    suspend fun check() {
        authService.checkSession()
    }
}
