/*
 * Runs an OAuth login with PKCE through a loopback redirect. It binds a server socket on the
 * loopback address at a system-chosen port, builds the authorize URL from a challenge and state,
 * hands the URL to a caller-supplied opener, then blocks until a GET /callback request arrives
 * with a matching state and a code. The LoopbackConfig from newPkce must be the one passed to
 * runLoopbackLogin, because its challenge goes into the URL and its state is checked against the
 * callback. Failures are wrapped in OAuthLoopbackException with the step reached, and
 * phaseOfFailure reads that step back from a cause chain.
 */
package app.ui

import ai.garvozo.auth.OAuthCallbackException
import ai.garvozo.auth.OAuthLoopbackException
import io.ktor.http.encodeURLParameter
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

object LoopbackAuth {
    internal val defaultTimeout: Duration = 5.minutes

    /**
     * One generator is shared by every randomToken call, so it supplies both the PKCE verifier and
     * the state value.
     */
    private val random = SecureRandom()

    /**
     * Runs on the IO dispatcher. It returns the authorization code together with the exact
     * redirect string, so the caller can reuse the same value that was sent in the authorize URL.
     */
    internal suspend fun runLoopbackLogin(
        provider: String,
        baseUrl: String,
        config: LoopbackConfig,
        timeout: Duration,
        locale: String?,
        openInBrowser: suspend (String) -> Unit,
    ): OAuthLoopbackResult = withContext(Dispatchers.IO) {
        // Set before each step so that the catch block below reports the last step that started.
        var phase = AuthStep.BIND
        recordBreadcrumb("auth", "oauth: binding loopback callback server")
        val socket = ServerSocket()
        // Port 0 lets the OS pick a free ephemeral port, which is read back later through
        // localPort.
        socket.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
        // A soTimeout of 0 means an infinite wait in Java, so the value is kept between 1 ms and
        // Int.MAX_VALUE. For example, a zero timeout becomes 1 ms.
        socket.soTimeout = timeout.inWholeMilliseconds.coerceIn(1, Int.MAX_VALUE.toLong()).toInt()
        coroutineScope {
            // Closing the socket on cancellation is how we interrupt accept().
            val closeOnCancel = launch {
                try {
                    awaitCancellation()
                } finally {
                    // Errors are ignored here because the finally block below closes the socket
                    // again.
                    runCatching { socket.close() }
                }
            }
            try {
                val port = socket.localPort
                val redirect = "http://127.0.0.1:$port/callback"
                recordBreadcrumb("auth", "oauth: callback server bound on 127.0.0.1:$port")

                phase = AuthStep.BUILD_URL
                val authUrl = buildAuthorizeUrl(baseUrl, provider, redirect, config, locale)

                phase = AuthStep.OPEN_BROWSER
                recordBreadcrumb("auth", "oauth: opening system browser")
                openInBrowser(authUrl)

                phase = AuthStep.AWAIT_CALLBACK
                recordBreadcrumb("auth", "oauth: awaiting browser callback (timeout=$timeout)")
                runInterruptible {
                    awaitCallback(socket, config, timeout.inWholeMilliseconds)
                }.let {
                    recordBreadcrumb("auth", "oauth: callback received")
                    OAuthLoopbackResult(code = it, redirect = redirect)
                }
                // runInterruptible keeps this Java-blocking accept() cancellable.
            } catch (e: CancellationException) {
                // Rethrown unchanged so that cancellation is not reported as a login failure.
                throw e
            } catch (e: Exception) {
                recordBreadcrumb(
                    "auth",
                    "oauth: FAILED at phase=${phase.label}: ${e::class.simpleName}",
                )
                // For example, if the deadline passes while waiting, the SocketTimeoutException is
                // wrapped with phase AWAIT_CALLBACK.
                throw OAuthLoopbackException(phase, e)
            } finally {
                // The helper would otherwise sit in awaitCancellation forever and keep
                // coroutineScope from returning.
                closeOnCancel.cancel()
                runCatching { socket.close() }
            }
        }
    }

    /** Phase of the first [OAuthLoopbackException] in the cause chain, or null for an unrelated exception. */
    internal fun phaseOfFailure(e: Throwable): AuthStep? =
        generateSequence(e) { it.nextCause() }.filterIsInstance<OAuthLoopbackException>().firstOrNull()?.phase

    /**
     * Stops when an exception names itself as its cause, so the sequence in phaseOfFailure cannot
     * loop forever.
     */
    private fun Throwable.nextCause(): Throwable? =
        cause?.takeIf { it !== this }

    /** Blocking: waits on the loopback socket for the OAuth redirect until the deadline. Returns the authorization code. */
    private fun awaitCallback(socket: ServerSocket, config: LoopbackConfig, timeoutMs: Long): String {
        // One deadline covers all connections, so ignored requests use up the same budget instead
        // of restarting it.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            val remaining = deadline - System.currentTimeMillis()
            if (remaining <= 0) throw SocketTimeoutException("OAuth callback wait timed out after ${timeoutMs}ms")
            // Recomputed on each loop pass so accept waits only for the time left. When that time
            // runs out, accept throws SocketTimeoutException, which ends the wait.
            socket.soTimeout = remaining.coerceIn(1, Int.MAX_VALUE.toLong()).toInt()
            val client = socket.accept()
            val code = client.use { conn ->
                // Bound each request read by the remaining budget, at most 10 s.
                conn.soTimeout = (deadline - System.currentTimeMillis()).coerceIn(1, 10_000).toInt()
                val requestLine =
                    try {
                        // Only the request line is read and the headers are ignored. A stream that
                        // ends before any line gives "", which then fails the callback check.
                        BufferedReader(InputStreamReader(conn.getInputStream(), Charsets.UTF_8)).readLine().orEmpty()
                    } catch (_: SocketTimeoutException) {
                        // Returning null from the use block makes the outer loop accept the next
                        // connection.
                        return@use null
                    }
                // For "GET /callback?code=x&state=y HTTP/1.1", method is GET, target is
                // "/callback?code=x&state=y" and path is "/callback".
                val method = requestLine.substringBefore(' ', "")
                val target = requestLine.substringAfter(' ', "").substringBefore(' ')
                val path = target.substringBefore('?')
                val params = parseQuery(target)

                if (method != "GET" || path != "/callback" ||
                    (!params.containsKey("state") && !params.containsKey("error"))
                ) {
                    // Not the callback request (favicon, prefetch...): ignore it without a response
                    // and keep waiting until the same deadline.
                    return@use null
                }

                // Answer every callback request with the success page before checking it.
                conn.getOutputStream().run {
                    write(httpResponse(successPage).toByteArray(Charsets.UTF_8))
                    flush()
                }

                val oauthError = params["error"]
                if (oauthError != null) {
                    val description = params["error_description"].orEmpty()
                    // trim removes the trailing space when there is no error_description.
                    throw OAuthCallbackException("OAuth provider returned an error: $oauthError $description".trim())
                }
                // The comparison is exact. A mismatch throws instead of waiting further, so it
                // ends the whole login.
                if (params["state"] != config.state) throw OAuthCallbackException("OAuth callback state mismatch")
                // The code becomes the value of the use block and is returned once the connection
                // is closed.
                params["code"] ?: throw OAuthCallbackException("OAuth callback arrived without an authorization code")
            }
            if (code != null) return code
        }
    }

    /**
     * Page served to the browser on the loopback callback. It redirects to the site's
     * success page in the default locale's language (pt-BR for Portuguese, else en).
     */
    internal val successPage: String get() = run {
        // This is a getter, so the JVM default locale is read on every access. The locale argument
        // of runLoopbackLogin plays no part here.
        val pt = java.util.Locale.getDefault().language == "pt"
        val locale = if (pt) "pt-BR" else "en"
        val successUrl = "https://nimbus.example/$locale/auth/success/"
        """
        <!doctype html>
        <html lang="$locale">
        <head>
            <meta charset="utf-8">
            <title>Nimbus</title>
            <meta http-equiv="refresh" content="1;url=$successUrl">
            <style>
                html, body { height: 100%; margin: 0; }
                body {
                    background: #0C0E13;
                    color: #E2E5F3;
                    font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", Inter, sans-serif;
                    display: flex;
                    align-items: center;
                    justify-content: center;
                }
                .card { text-align: center; }
                .dot {
                    display: inline-block;
                    width: 12px;
                    height: 12px;
                    border-radius: 50%;
                    background: #AAC7FF;
                    box-shadow: 0 0 16px rgba(170, 199, 255, 0.65);
                    vertical-align: middle;
                    margin-right: 10px;
                }
                .brand { font-weight: 700; font-size: 22px; letter-spacing: -0.4px; }
                .msg { color: #A7ABB8; margin-top: 16px; font-size: 14px; }
            </style>
        </head>
        <body>
            <div class="card">
                <div><span class="dot"></span><span class="brand">Nimbus</span></div>
                <p class="msg">Autenticando, redirecionando...</p>
            </div>
            <script>setTimeout(function() { window.location.href = "$successUrl"; }, 1000);</script>
        </body>
        </html>
        """.trimIndent()
    }

    internal fun buildAuthorizeUrl(
        baseUrl: String,
        provider: String,
        redirect: String,
        config: LoopbackConfig,
        locale: String?,
    ): String {
        val base = baseUrl.trimEnd('/')
        val params = buildList {
            add("provider" to provider)
            add("redirect" to redirect)
            add("code_challenge" to config.codeChallenge)
            // Matches newPkce, which computes the challenge as a SHA-256 digest of the verifier.
            add("code_challenge_method" to "S256")
            add("state" to config.state)
            // The locale parameter is left out entirely when it is null or blank.
            if (!locale.isNullOrBlank()) add("locale" to locale)
        }
        // Keys and values are percent-encoded, so the colon and slashes of the redirect do not
        // break the query.
        return "$base/auth/authorize?" + params.joinToString("&") { (k, v) ->
            "${k.encodeURLParameter()}=${v.encodeURLParameter()}"
        }
    }

    internal fun newPkce(): LoopbackConfig {
        // 32 random bytes encode to 43 base64url characters without padding.
        val verifier = randomToken(32)
        // The challenge is the unpadded base64url encoding of SHA-256 over the verifier's ASCII
        // bytes, as the S256 method requires.
        val challenge = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
        return LoopbackConfig(verifier, challenge, randomToken(32))
    }

    private fun randomToken(bytes: Int): String {
        val buf = ByteArray(bytes)
        random.nextBytes(buf)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(buf)
    }

    internal fun parseQuery(target: String): Map<String, String> {
        // Takes everything after the first '?'. A target with no '?' gives an empty map.
        val query = target.substringAfter('?', "")
        if (query.isEmpty()) return emptyMap()
        return query.split('&').mapNotNull { part ->
            if (part.isEmpty()) return@mapNotNull null
            val k = part.substringBefore('=')
            // A part with no '=' gets an empty value, so "flag" maps to "". If a key repeats,
            // toMap keeps the last value.
            val v = part.substringAfter('=', "")
            if (k.isEmpty()) null else urlDecode(k) to urlDecode(v)
        }.toMap()
    }

    /**
     * URLDecoder turns '+' into a space. A bad escape such as "%zz" throws, and the raw text is
     * kept instead.
     */
    private fun urlDecode(s: String): String = runCatching {
        URLDecoder.decode(s, "UTF-8")
    }.getOrDefault(s)

    private fun httpResponse(body: String): String {
        val bytes = body.toByteArray(Charsets.UTF_8)
        // Content-Length counts UTF-8 bytes, not characters, to match what is written.
        // "Connection: close" tells the browser this connection will not be reused.
        return "HTTP/1.1 200 OK\r\n" +
            "Content-Type: text/html; charset=utf-8\r\n" +
            "Content-Length: ${bytes.size}\r\n" +
            "Connection: close\r\n" +
            "\r\n" +
            body
    }
}
