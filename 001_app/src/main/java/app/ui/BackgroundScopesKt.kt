package app.ui

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.SupervisorJob

/**
 * Supervised scopes for fire-and-forget background work.
 *
 * [createScope] combines a SupervisorJob, the given dispatcher and a handler from
 * [createExceptionHandler], so a single failing child does not cancel its
 * siblings and every uncaught failure is passed to the reporter with the
 * scope's name. The default reporter logs
 * `[<scope>] unhandled coroutine failure` and forwards the exception to
 * [CrashReporter] tagged with the scope name.
 */

internal fun createExceptionHandler(
    name: String,
    report: (String, Throwable) -> Unit = ::reportBackgroundFailure,
): CoroutineExceptionHandler =
    CoroutineExceptionHandler { _, throwable -> report(name, throwable) }

/**
 * Each call builds a new SupervisorJob, so scopes share no cancellation; cancelling one leaves the
 * others running.
 */
internal fun createScope(name: String, dispatcher: CoroutineDispatcher): CoroutineScope =
    CoroutineScope(SupervisorJob() + dispatcher + createExceptionHandler(name))

/**
 * Receives failures of children launched in scopes from createScope; `name` tags both the log line
 * and the crash report.
 */
private fun reportBackgroundFailure(name: String, throwable: Throwable) {
    println("[$name] unhandled coroutine failure: ${throwable.message}")
    // The `bg_scope` tag carries the scope name passed to createScope.
    CrashReporter.captureException(throwable, extras = mapOf("bg_scope" to name))
}
