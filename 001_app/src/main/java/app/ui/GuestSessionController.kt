/*
 * Runs guest mode: it tracks the current guest Koin scope and two call-to-action flags as state
 * flows. From construction it collects the auth service's state on its own coroutine scope and
 * passes each value to AuthStateCollector, which calls openSession or closeScope. openSession
 * replaces any open scope with a fresh one and, on the first guest open only, resets preferences
 * and records that open. closeScope closes and clears the scope and hides the signup prompt.
 */
package app.ui

import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

class GuestSessionController(
    private val repository: SettingsStore,
    authService: AuthService,
    private val scopeFactory: () -> Scope = ::createGuestScope,
    coroutineScope: CoroutineScope = createScope("guest-mode", Dispatchers.Default)
) {
    /**
     * Null when no guest session is active. A non-null scope is checked for closed before use.
     */
    private val scopeState = MutableStateFlow<Scope?>(null)
    val scope: StateFlow<Scope?> = scopeState.asStateFlow()

    private val signupCtaState = MutableStateFlow(false)
    val signupCta: StateFlow<Boolean> = signupCtaState.asStateFlow()

    private val plansCtaState = MutableStateFlow(false)
    val plansCta: StateFlow<Boolean> = plansCtaState.asStateFlow()

    /**
     * Collection starts during construction and runs as long as the given coroutine scope allows.
     */
    init {
        coroutineScope.launch {
            authService.state.collect(AuthStateCollector(this@GuestSessionController))
        }
    }

    fun onSignupClicked(source: String) {
        Telemetry.dispatchEvent("guest_signup_cta_clicked", mapOf("source" to source))
        signupCtaState.value = true
    }

    fun onPlansClicked(source: String) {
        Telemetry.dispatchEvent("guest_plans_cta_clicked", mapOf("source" to source))
        plansCtaState.value = true
    }

    /**
     * Sends only the signup event but raises both prompts.
     */
    fun requestSignupAndPlans(source: String) {
        Telemetry.dispatchEvent("guest_signup_cta_clicked", mapOf("source" to source))
        plansCtaState.value = true
        signupCtaState.value = true
    }

    fun dismissPlans() {
        plansCtaState.value = false
    }

    fun dismissSignup() {
        signupCtaState.value = false
    }

    internal suspend fun openSession() {
        val existing = scopeState.value
        // Closes the previous scope first, so this controller never leaves an earlier open scope
        // behind when it swaps in a new one.
        if (existing != null && !existing.closed) existing.close()
        val guestScope = scopeFactory()
        scopeState.value = guestScope
        println("[Guest] Opened guest UserSession scope id=${guestScope.id}")
        // Only the first value of guestFirstOpenTracked is read; a true value skips the reset and
        // the first-open event.
        val noticeSeen = repository.guestFirstOpenTracked.first()
        if (noticeSeen) return
        // Only a first-time guest open resets the store and is reported.
        repository.setPreferences()
        Telemetry.dispatchEvent("guest_first_open")
        repository.setGuestFirstOpenTracked(true)
    }

    internal fun closeScope() {
        val existing = scopeState.value
        if (existing != null && !existing.closed) {
            println("[Guest] Closing guest UserSession scope id=${existing.id}")
            // runCatching discards any failure from close, so the state below is still reset.
            runCatching { existing.close() }
        }
        scopeState.value = null
        // Only the signup prompt is cleared here; the plans flag keeps its value.
        signupCtaState.value = false
    }

    companion object {
        /**
         * Each call creates a scope with a new random id under the UserSession qualifier.
         */
        private fun createGuestScope(): Scope =
            GlobalContext.get().createScope(
                "guest-session-${UUID.randomUUID()}",
                TypeQualifier(UserSession::class)
            )
    }
}
