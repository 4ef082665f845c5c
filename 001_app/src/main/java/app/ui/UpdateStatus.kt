package app.ui

import ai.garvozo.updates.LatestReleaseDto

/**
 * Outcome of comparing the running client version against the API's latest
 * published release. Drives the soft / strong / force notification UX.
 */
sealed class UpdateStatus {
    object UpToDate : UpdateStatus()
    data class SoftNotify(val latest: LatestReleaseDto) : UpdateStatus()
    data class StronglyRecommended(val latest: LatestReleaseDto) : UpdateStatus()
    /**
     * `latest` is nullable because forcing can apply when the response advertises no release.
     */
    data class ForceUpdate(
        val latest: LatestReleaseDto?,
        val reasonPt: String?,
        val reasonEn: String?,
    ) : UpdateStatus()
    /**
     * Produced when the running version string cannot be parsed.
     */
    data class CheckFailed(val reason: String) : UpdateStatus()
    object Ignored : UpdateStatus()
}
