/*
 * Carries an authorization code together with a redirect string.
 */
package app.ui

data class OAuthLoopbackResult(val code: String, val redirect: String)
