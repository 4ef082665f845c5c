package app.ui

/**
 * Outcome of requesting a billing page URL: the URL to open on success, or the API error code when the
 * server refuses.
 */
sealed interface UrlResult {
    data class Ready(val url: String) : UrlResult
    /**
     * Null when the refusal carries no error code.
     */
    data class Refused(val code: String?) : UrlResult
}
