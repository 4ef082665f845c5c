/*
 * Holds a user's account snapshot as one serializable record: plan and its definition, credit
 * meter and estimates, subscription, trial and pending-plan details, entitlements and profile
 * fields.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable
import ai.garvozo.auth2.PlanType

/**
 * When decoded with kotlinx.serialization, any property that has a default may be absent from the
 * input and then takes that default.
 */
@Serializable
data class UserAccountDto(
    val userId: String,
    val plan: PlanType,
    val planDefinition: PlanDefinitionDto,
    val credits: CreditMeterDto,
    val estimates: CreditEstimatesDto,
    val featureCosts: List<FeatureCostDto> = emptyList(),
    val subscriptionStatus: String = "ACTIVE",
    val expiresAt: String? = null,
    val upgradeEstimates: CreditEstimatesDto? = null,
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val isTrial: Boolean = false,
    val trialAvailable: Boolean = false,
    val trialDays: Int = 7,
    val trialPlanName: String = "Pro",
    val pendingPlan: PlanType? = null,
    val pendingPlanEffectiveAt: String? = null,
    val pendingPlanDisplayName: String? = null,
    val entitledPlan: PlanType? = null,
    val entitlements: EntitlementsDto = EntitlementsDto(),
    val email: String? = null,
)
