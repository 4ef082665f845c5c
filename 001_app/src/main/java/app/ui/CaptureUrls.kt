package app.ui

/**
 * Capture-service endpoints, derived from [BuildInfo] so the
 * configuration lives in one place.
 */
internal object CaptureUrls {

    /** Capture-service WebSocket base URL. */
    val WS_BASE_URL: String get() = BuildInfo.SOCKET_URL

    /**
     * Kept private so that callers get only the derived endpoint, the base followed by "/capture".
     */
    private val CAPTURE_BASE_URL: String get() = BuildInfo.CAPTURE_API_URL

    /** Capture endpoint under the capture-service base URL. */
    val captureBase: String get() = "$CAPTURE_BASE_URL/capture"

    /** Base URL of the REST endpoints (account, plans, chat, documents, keywords, workspaces). */
    val wsBase: String get() = ApiConfig.baseUrl()
}
