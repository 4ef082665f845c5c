package app.ui

/** PKCE pair and state of one loopback sign-in: the verifier, its S256 challenge and the state. */
data class LoopbackConfig(val verifier: String, val codeChallenge: String, val state: String)
