package ai.garvozo.feature.history.data

import kotlinx.serialization.Serializable

/**
 * A summary of one stretch of a recording; start and end are audio offsets in ms. detail and
 * timeOfDay (the wall-clock time it covers) may be absent.
 */
@Serializable
data class PartialSummaryDto(
    val start: Long,
    val end: Long,
    val text: String,
    val detail: String? = null,
    val timeOfDay: String? = null,
)
