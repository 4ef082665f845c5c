package ai.garvozo.auth

import kotlinx.serialization.Serializable

/** Reply to GET /plans: the plans on offer. */
@Serializable
data class PlanCatalogDto(
    val plans: List<PlanDefinitionDto>,
)

/** Reply to POST /billing/validate-discount, on any status; errorCode is set when not valid. */
@Serializable
data class DiscountValidationDto(
    val valid: Boolean,
    val errorCode: String? = null,
)

/** Reply to GET /billing/trial/offer; days and plan may be absent. */
@Serializable
data class TrialOfferDto(
    val available: Boolean,
    val days: Int? = null,
    val plan: String? = null,
)

/** Reply to POST /billing/trial/activate: the trial entitlement runs until [until] (ISO time). */
@Serializable
data class TrialActivationDto(
    val until: String,
)
