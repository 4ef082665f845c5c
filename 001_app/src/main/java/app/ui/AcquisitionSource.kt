/*
 * Fixed answer options for the acquisition survey, each tagged with a key string.
 */
package app.ui

/**
 * Submit sends key as the telemetry source value, while Skip sends "skipped" instead.
 */
sealed class AcquisitionSource(val key: String) {

    data object SearchEngine : AcquisitionSource("search_engine")
    data object SocialMedia : AcquisitionSource("social_media")
    data object YouTube : AcquisitionSource("youtube")
    data object FriendReferral : AcquisitionSource("friend_referral")
    data object AppStore : AcquisitionSource("app_store")
    data object Other : AcquisitionSource("other")

}
