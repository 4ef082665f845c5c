package app.ui

import kotlin.system.exitProcess

/**
 * Calls the account service, clears the account cache and exits the app process.
 */
internal suspend fun exitAppCoroutine(authService: AuthService) {
    try {
        // Throwable is caught so no error blocks the cache clear and exit.
        authService.checkSession()
    } catch (e: Throwable) {
        // failures are ignored; the app exits regardless
    }
    StorageCleaner.clearAccountCache()
    // Never returns; code after this call won't run.
    exitProcess(0)
}
