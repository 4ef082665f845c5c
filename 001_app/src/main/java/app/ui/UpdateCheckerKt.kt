package app.ui

import ai.garvozo.updates.LatestReleaseDto
import ai.garvozo.updates.UpdateCheckResponseDto

/**
 * Compare the running client version against an update-check response and pick
 * the appropriate [UpdateStatus].
 *
 * Order matters:
 *  1. Below `forceBelow` → [UpdateStatus.ForceUpdate]
 *  2. No usable latest release, or at-or-above `latest` → [UpdateStatus.UpToDate]
 *  3. Below `recommendBelow` → [UpdateStatus.StronglyRecommended]
 *  4. Dismissed (`dismissedVersion == latest`) → [UpdateStatus.UpToDate]
 *  5. Otherwise → [UpdateStatus.SoftNotify]
 */
fun checkForUpdate(
    current: String,
    dto: UpdateCheckResponseDto,
    dismissedVersion: String?,
): UpdateStatus {
    // An unparseable running version is reported, never treated as up to date.
    val cur = SemVer.parse(current)
        ?: return UpdateStatus.CheckFailed("invalid current version: $current")

    // An unparseable `forceBelow` disables forcing instead of failing the check.
    val forceBelow = SemVer.parse(dto.policy.forceBelow)
    if (forceBelow != null && cur < forceBelow) {
        // Forcing is decided before `latest` is inspected, so it can carry a null release.
        return UpdateStatus.ForceUpdate(
            latest = dto.latest,
            reasonPt = dto.policy.messagePt,
            reasonEn = dto.policy.messageEn,
        )
    }

    val latestRelease = dto.latest ?: return UpdateStatus.UpToDate
    val latestVer = SemVer.parse(latestRelease.version) ?: return UpdateStatus.UpToDate

    // At or above latest short-circuits `recommendBelow` and the dismissal, even if the policy
    // still asks for an update.
    if (cur >= latestVer) return UpdateStatus.UpToDate

    // Checked before dismissal, so dismissing a version never hides a strong recommendation.
    val recommendBelow = dto.policy.recommendBelow?.let { SemVer.parse(it) }
    if (recommendBelow != null && cur < recommendBelow) {
        return UpdateStatus.StronglyRecommended(latest = latestRelease)
    }

    // Raw string match: dismissing `1.2` does not hide a latest advertised as `1.2.0`.
    if (dismissedVersion == latestRelease.version) return UpdateStatus.UpToDate

    return UpdateStatus.SoftNotify(latest = latestRelease)
}

/**
 * Returns the latest release iff the API advertises a version strictly newer
 * than [current], ignoring the update policy.
 */
fun findNewerRelease(current: String, dto: UpdateCheckResponseDto): LatestReleaseDto? {
    val cur = SemVer.parse(current) ?: return null
    val release = dto.latest ?: return null
    val latest = SemVer.parse(release.version) ?: return null
    // Any parse failure yields null, same as "nothing newer".
    return if (cur < latest) release else null
}
