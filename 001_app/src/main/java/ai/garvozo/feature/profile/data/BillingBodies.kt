package ai.garvozo.feature.profile.data

import kotlinx.serialization.Serializable

/**
 * Body of POST /billing/checkout; planType is the plan's enum name, a null email is sent as null;
 * couponCode is a validated discount code, if any.
 */
@Serializable
data class CheckoutRequestBody(
    val planType: String,
    val email: String?,
    val couponCode: String? = null,
)

/** Reply to POST /billing/checkout: the hosted checkout page. */
@Serializable
data class CheckoutResponse(
    val url: String,
)

/** Reply to GET /billing/portal: the customer portal page. */
@Serializable
data class PortalResponse(
    val url: String,
)

/** Body of POST /billing/validate-discount. */
@Serializable
data class ValidateDiscountRequestBody(
    val code: String,
)

/** Reply to POST /billing/cancel; scheduledAtIso may be absent. */
@Serializable
data class CancelSubscriptionResponse(
    val scheduledAtIso: String? = null,
)

/** Error body of the billing endpoints; code is e.g. no_active_subscription. */
@Serializable
data class ServerErrorResponse(
    val code: String? = null,
)
