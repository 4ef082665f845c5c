/*
 * Watches the auth service's event stream and applies side effects for each state. On an
 * Authenticated event that passes the user check, it records the id, sends identity properties to
 * telemetry and launches device registration. On any other state, it drops the user; when the
 * state check on the prior id passes, it also restarts the telemetry session and clears the
 * settings cache in the background. The only state kept between events is the last seen user id,
 * seeded from the analytics distinct id.
 */
package app.ui

import ai.garvozo.isAuthenticated as isSameState
import ai.garvozo.isChanged as isSameUser
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class AuthFlowLambda(
    private val authService: AuthService,
    private val telemetry: TelemetryClient,
    private val settings: SettingsStore,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // The first event is compared against the analytics distinct id, not against null.
        var lastSeenUserId: String? = Analytics.getDistinctId()
        authService.observeEvents().collect { stateVal ->
            if (stateVal is AuthState.Authenticated) {
                val newId = stateVal.session.user?.id
                // The event is skipped unless isSameUser returns true, so only passing events
                // update lastSeenUserId.
                if (!isSameUser(lastSeenUserId, newId)) return@collect
                lastSeenUserId = newId
                // Identify the user along with its profile properties;
                // any failure here is ignored.
                runCatching {
                    val user = stateVal.session.user
                    val id = user?.id
                    if (user != null && id != null) {
                        UserContext.setUserId(id)
                        val emailDomain = user.email?.substringAfter('@', "")?.takeIf { it.isNotBlank() }
                        Telemetry.setUserId(
                            id,
                            additionalProperties = mapOf(
                                "email_domain" to emailDomain,
                                "signup_method" to user.provider,
                                "created_at_iso" to user.createdAt,
                                "locale" to Locale.getDefault().toLanguageTag(),
                                "os_name" to (System.getProperty("os.name") ?: "unknown"),
                            ),
                        )
                    }
                }
                // Registration runs in the outer scope so collection continues without waiting,
                // even if identification failed.
                scope.launch {
                    telemetry.registerDevice()
                }
            } else {
                // The prior id must be captured before it is reset, because both isSameState
                // checks need it.
                val previousId = lastSeenUserId
                lastSeenUserId = null
                UserContext.clearUser()
                if (isSameState(previousId, stateVal)) Telemetry.startSession()
                // Only a sign-out (a seen user, then NotAuthenticated) clears the settings cache; a
                // guest start and other non-authenticated states just drop the user.
                if (isSameState(previousId, stateVal)) {
                    scope.launch {
                        runCatching { settings.clearCache() }
                    }
                }
            }
        }
    }
}

/** Runs the auth-event side effects (telemetry identity, device registration, cache clearing). */
suspend fun AuthService.restoreSession(telemetry: TelemetryClient, settings: SettingsStore) = coroutineScope {
    // coroutineScope suspends until collection ends and every launched job finishes.
    AuthFlowLambda(this@restoreSession, telemetry, settings).runSuspend(this)
}
