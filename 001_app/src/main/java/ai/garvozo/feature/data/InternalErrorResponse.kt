package ai.garvozo.feature.data

import kotlinx.serialization.Serializable

/**
 * Error body the server sends with a failed status; callers show [message] (or [error]) when it
 * is present and fall back to a generic text otherwise.
 */
@Serializable
data class InternalErrorResponse(
    val message: String? = null,
    val error: String? = null,
)
