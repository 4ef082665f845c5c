package app.ui

import ai.garvozo.auth.UserAccountDto
import kotlinx.coroutines.flow.FlowCollector

/**
 * Tags the user context with the account's plan and publishes it as a
 * session property, falling back to "ANON" when there is no plan.
 */
internal val PlanCollector = FlowCollector<UserAccountDto?> { dto ->
    val tier = dto?.plan?.name
    // A null plan clears the context plan, while the session property falls back to "ANON".
    UserContext.setPlan(tier)
    Telemetry.setSessionProperties(mapOf("plan" to (tier ?: "ANON")))
}
