/*
 * Starts the service starter within the scope given at construction.
 */
package app.ui

internal class ServiceStartLambda(
    private val starter: ServiceStarter,
    private val scope: kotlinx.coroutines.CoroutineScope,
) {
    suspend fun runSuspend() {
        starter.start(scope)
    }
}
