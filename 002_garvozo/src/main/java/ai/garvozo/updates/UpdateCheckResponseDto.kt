package ai.garvozo.updates

import kotlinx.serialization.Serializable

/** Reply of the update check: the latest release, if any, and the update policy. */
@Serializable
data class UpdateCheckResponseDto(
    val latest: LatestReleaseDto? = null,
    val policy: UpdatePolicyDto,
)

/**
 * Versions below forceBelow must update; below recommendBelow an update is strongly advised.
 * The messages give the reason in Portuguese and English.
 */
@Serializable
data class UpdatePolicyDto(
    val forceBelow: String,
    val recommendBelow: String? = null,
    val messagePt: String? = null,
    val messageEn: String? = null,
)

/** A published release: url is its release page, downloadUrl the installer and sha256 its hash. */
@Serializable
data class LatestReleaseDto(
    val version: String,
    val url: String,
    val downloadUrl: String? = null,
    val sha256: String? = null,
    val notesPt: String? = null,
    val notesEn: String? = null,
)
