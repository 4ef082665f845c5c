/*
 * Names five sign-in stages, each carrying a fixed label string.
 */
package app.ui

enum class AuthStep(val label: String) {
    BIND("bind_loopback"),
    BUILD_URL("build_auth_url"),
    OPEN_BROWSER("open_browser"),
    AWAIT_CALLBACK("await_callback"),
    EXCHANGE_CODE("exchange_code")
}
