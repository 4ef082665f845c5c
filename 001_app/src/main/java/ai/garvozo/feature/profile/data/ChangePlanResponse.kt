/*
 * Holds the reply to a plan change: whether it takes effect immediately, or when it is scheduled
 * and which plan is pending.
 */
package ai.garvozo.feature.profile.data

import app.ui.AccountType
import kotlinx.serialization.Serializable

/**
 * Both nullable fields default to null, so the serialized reply may leave them out.
 */
@Serializable
data class ChangePlanResponse(
    val effectiveImmediately: Boolean,
    val scheduledFor: String? = null,
    val pendingPlan: AccountType? = null,
)
