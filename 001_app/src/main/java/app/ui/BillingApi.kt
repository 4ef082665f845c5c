/*
 * Wraps the backend billing endpoints behind suspend functions that each map the HTTP outcome to a
 * plain value or sealed result. fetchTrialOffer may answer from its cache; every other method
 * sends exactly one request against baseUrl, checks the status code, and then decodes either the
 * success body or an error code. Every exception, whether from the network or from decoding, is
 * caught and folded into null or a Failure/Refused/Unavailable case, so callers never need
 * try/catch. The only shared mutable state is the trial offer cache, and no method depends on
 * another having been called first.
 */
package app.ui

import ai.garvozo.auth.ChangePlanPreviewDto
import ai.garvozo.auth.DiscountValidationDto
import ai.garvozo.auth.TrialOfferDto
import ai.garvozo.feature.profile.data.CancelSubscriptionResponse
import ai.garvozo.feature.profile.data.ChangePlanResponse
import ai.garvozo.feature.profile.data.CheckoutRequestBody
import ai.garvozo.feature.profile.data.CheckoutResponse
import ai.garvozo.feature.profile.data.PortalResponse
import ai.garvozo.feature.profile.data.ServerErrorResponse
import ai.garvozo.feature.profile.data.ValidateDiscountRequestBody
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareGet
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Client tarafı ödeme iletişimini ve plan yönetimini ele alan API sınıfı.
 */
class BillingApi(
    private val httpClient: HttpClient,
) {
    /**
     * Stored in a val, so the base URL is resolved once per instance and later changes in
     * ApiConfig are not picked up by this object.
     */
    private val baseUrl: String = ApiConfig.baseUrl()

    /**
     * Used only for error bodies read as text. Success bodies go through response.body instead.
     * ignoreUnknownKeys lets ServerErrorResponse decode even when the server sends extra fields.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Volatile
    private var cachedTrialOffer: Pair<TrialOfferDto, Long>? = null

    /**
     * Müşteri portalı URL’ini döndürür.
     */
    suspend fun openPortal(): String? {
        // Null stands for both a non-2xx status and any thrown exception, so callers cannot tell
        // the two apart.
        return try {
            val response = httpClient.prepareGet("$baseUrl/billing/portal") {}.execute()
            if (response.status.value !in 200..299) return null
            response.body<PortalResponse>().url
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Backend tarafında checkout oturumu oluşturup başlatır.
     */
    suspend fun startCheckout(planType: AccountType, email: String? = null, couponCode: String? = null): UrlResult {
        return try {
            val response = httpClient.prepareRequest {
                method = HttpMethod.Post
                url("$baseUrl/billing/checkout")
                contentType(ContentType.Application.Json)
                setBody(CheckoutRequestBody(planType = planType.name, email = email?.trim()?.takeIf { it.isNotEmpty() }, couponCode = couponCode))
            }.execute()
            if (response.status.value in 200..299) {
                val checkout = response.body<CheckoutResponse>()
                UrlResult.Ready(checkout.url)
            } else {
                // When the error body is missing or is not valid JSON, the code is null rather
                // than an exception, so the result is still Refused.
                val code = runCatching {
                    json.decodeFromString<ServerErrorResponse>(response.bodyAsText()).code
                }.getOrElse { null }
                UrlResult.Refused(code)
            }
        } catch (_: Exception) {
            // A thrown exception yields the same Refused(null) as an error response without a
            // code.
            UrlResult.Refused(null)
        }
    }

    /**
     * İndirim kodunu backend tarafında doğrular.
     */
    suspend fun validateDiscount(code: String): DiscountValidation {
        return try {
            val response = httpClient.prepareRequest {
                method = HttpMethod.Post
                url("$baseUrl/billing/validate-discount")
                contentType(ContentType.Application.Json)
                setBody(ValidateDiscountRequestBody(code = code.trim()))
            }.execute()
            // The body is decoded whatever the status. A non-2xx reply that does not parse as
            // DiscountValidationDto throws and lands in the catch as validation_unavailable.
            val body = response.body<DiscountValidationDto>()
            // A body with valid=false and no errorCode is reported as "invalid_code".
            if (body.valid) DiscountValidation.Valid(body)
            else DiscountValidation.Invalid(errorCode = body.errorCode ?: "invalid_code")
        } catch (_: Exception) {
            DiscountValidation.Invalid(errorCode = "validation_unavailable")
        }
    }

    /**
     * Kullanıcının abonelik planını değiştirir.
     */
    suspend fun changePlan(newPlan: AccountType): PlanChangeResult {
        return try {
            val response = httpClient.prepareRequest {
                method = HttpMethod.Post
                url("$baseUrl/billing/change-plan")
                contentType(ContentType.Application.Json)
                // The JSON is built by string interpolation of the plan's name rather than through
                // a serializable body class.
                setBody("""{"planType":"${newPlan.name}"}""")
            }.execute()
            // On 2xx, an immediate change wins even if scheduledFor is set. Only 400 is inspected
            // for error codes, and every other status becomes Failure.
            when (response.status.value) {
                in 200..299 -> {
                    val body = response.body<ChangePlanResponse>()
                    if (body.effectiveImmediately) {
                        PlanChangeResult.UpgradeApplied
                    } else {
                        // A successful change without an effective time cannot be shown to the
                        // user, so it is reported as a failure rather than as a change.
                        val at = body.scheduledFor
                        if (at != null) {
                            // Falls back to the requested plan when the server omits pendingPlan.
                            PlanChangeResult.DowngradeScheduled(body.pendingPlan ?: newPlan, at)
                        } else {
                            PlanChangeResult.Failure
                        }
                    }
                }
                // The three known error codes get their own results. Any other or missing code on
                // a 400 is a Failure.
                400 -> {
                    // An unreadable body becomes an empty string, which fails to decode and so
                    // maps to Failure.
                    val text = try { response.body<String>() } catch (_: Exception) { "" }
                    val errorCode = try { json.decodeFromString<ServerErrorResponse>(text).code } catch (_: Exception) { null }
                    when (errorCode) {
                        "same_as_current_plan" -> PlanChangeResult.SameAsCurrentPlan
                        "subscription_not_billable" -> PlanChangeResult.SubscriptionNotBillable
                        "no_active_subscription" -> PlanChangeResult.NoActiveSubscription
                        else -> PlanChangeResult.Failure
                    }
                }
                else -> PlanChangeResult.Failure
            }
        } catch (_: Exception) {
            // This also covers a 2xx whose body fails to decode as ChangePlanResponse.
            PlanChangeResult.Failure
        }
    }

    /**
     * Plan değişikliği için ön izleme döndürür.
     */
    suspend fun previewChangePlan(newPlan: AccountType): ChangePlanPreviewDto? {
        return try {
            val response = httpClient.prepareRequest {
                method = HttpMethod.Post
                url("$baseUrl/billing/change-plan/preview")
                contentType(ContentType.Application.Json)
                // Sends the same body as changePlan, so the preview describes the change that a
                // following changePlan call with the same plan would request.
                setBody("""{"planType":"${newPlan.name}"}""")
            }.execute()
            // A non-2xx status and any exception both give null.
            if (response.status.value !in 200..299) return null
            response.body<ChangePlanPreviewDto>()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Deneme (trial) teklif bilgisini getirir.
     */
    suspend fun fetchTrialOffer(): TrialOfferDto? {
        // Cache kontrolü (15 dakika)
        cachedTrialOffer?.let { (dto, time) ->
            if (System.currentTimeMillis() - time < 15 * 60 * 1000L) return dto
        }

        // Reached only when there is no cache entry or it is at least 15*60*1000 = 900000 ms old.
        // An entry stored at t is reused up to t+899999. Failures and non-2xx replies are never
        // cached, so every later call retries the network.
        return try {
            val response = httpClient.prepareGet("$baseUrl/billing/trial/offer").execute()
            // The expired entry is left in place here, but it will not be returned, because it
            // fails the age check on each later call.
            if (response.status.value !in 200..299) return null
            val dto = response.body<TrialOfferDto>()
            // The timestamp is taken after a successful decode, so the 15-minute window starts at
            // receipt.
            cachedTrialOffer = dto to System.currentTimeMillis()
            dto
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Trial sürecini etkinleştirir.
     */
    suspend fun activateTrial(): ActivationResult {
        return try {
            val response = httpClient.prepareRequest {
                method = HttpMethod.Post
                // Sent with no body. The server works out the user from the request itself.
                url("$baseUrl/billing/trial/activate")
            }.execute()
            // A 2xx body is decoded into Granted with its type inferred, and a decoding error
            // falls into the catch as Failure. Statuses 400, 403 and 409 all mean the trial cannot
            // be granted, and any other status is Failure.
            when (response.status.value) {
                in 200..299 -> ActivationResult.Granted(response.body())
                403, 409, 400 -> ActivationResult.Unavailable
                else -> ActivationResult.Failure
            }
        } catch (_: Exception) {
            ActivationResult.Failure
        }
    }

    /**
     * Kullanıcının abonelik iptal isteğini başlatır.
     */
    suspend fun cancelSubscription(): SubscriptionState {
        return try {
            val response = httpClient.prepareRequest {
                method = HttpMethod.Post
                url("$baseUrl/billing/cancel")
            }.execute()
            // Only 2xx and 400 are interpreted. Every other status is Failure.
            when (response.status.value) {
                in 200..299 -> {
                    val body = response.body<CancelSubscriptionResponse>()
                    // The scheduled time is passed on as the server's string, without parsing.
                    SubscriptionState.Scheduled(body.scheduledAtIso)
                }
                // Unlike changePlan, a "same_as_current_plan" code has no special case here and
                // falls through to Failure.
                400 -> {
                    val text = try { response.body<String>() } catch (_: Exception) { "" }
                    // Same error-code decoding as changePlan: an unknown or missing code becomes
                    // Failure.
                    val errorCode = try { json.decodeFromString<ServerErrorResponse>(text).code } catch (_: Exception) { null }
                    when (errorCode) {
                        "no_active_subscription" -> SubscriptionState.NoActiveSubscription
                        "subscription_not_billable" -> SubscriptionState.NotBillable
                        else -> SubscriptionState.Failure
                    }
                }
                else -> SubscriptionState.Failure
            }
        } catch (_: Exception) {
            SubscriptionState.Failure
        }
    }

    /**
     * Kullanıcının iptal kararını geri alır.
     */
    suspend fun revertCancellation(): RevertResult {
        return try {
            val response = httpClient.prepareRequest {
                method = HttpMethod.Post
                url("$baseUrl/billing/cancel/revert")
            }.execute()
            // A 404 means no cancellation was pending and is kept apart from a real failure.
            when (response.status.value) {
                in 200..299 -> RevertResult.Success
                404 -> RevertResult.NothingToRevert
                else -> RevertResult.Failure
            }
        } catch (_: Exception) {
            RevertResult.Failure
        }
    }

    /**
     * Bekleyen plan değişikliklerini iptal eder.
     */
    suspend fun cancelPendingChange(): CancelResult {
        return try {
            val response = httpClient.prepareRequest {
                // This is the only DELETE in the class. A 404 below means there was no pending
                // change.
                method = HttpMethod.Delete
                url("$baseUrl/billing/pending-change")
            }.execute()
            // Any status other than 2xx or 404 is Failure, like a thrown exception.
            when (response.status.value) {
                in 200..299 -> CancelResult.Success
                404 -> CancelResult.NothingToCancel
                else -> CancelResult.Failure
            }
        } catch (_: Exception) {
            CancelResult.Failure
        }
    }
}
