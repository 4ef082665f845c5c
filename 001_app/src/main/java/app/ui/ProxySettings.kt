package app.ui

import java.net.ProxySelector
import java.net.URI
import java.util.concurrent.TimeUnit

/**
 * Proxy diagnostics: which proxy the JVM's default [ProxySelector]
 * picks for a URL, and the proxy auto-config URL stored in the
 * Windows registry.
 */
internal object ProxySettings {

    /**
     * Returns the JVM's preferred proxy for the supplied target,
     * `DIRECT` when no proxy applies, or `error:<exception>` on failure.
     */
    fun resolveProxy(url: String): String = try {
        val selector = ProxySelector.getDefault()
        // An empty selection list maps to DIRECT. A null default selector or a malformed URI
        // throws and is reported as error:<exception>.
        selector.select(URI(url)).firstOrNull()?.toString() ?: "DIRECT"
    } catch (t: Throwable) {
        "error:${t::class.simpleName}"
    }

    /**
     * Reads the `AutoConfigURL` value from the current user's Internet
     * Settings in the Windows registry.
     *
     * Returns `n/a` on non-Windows hosts, `none` when no value is set,
     * `error:timeout` when `reg query` does not finish in time, and
     * `error:<exception>` on any other failure.
     */
    fun readWindowsProxyConfig(): String {
        // A missing os.name property counts as non-Windows.
        val isWindows = (System.getProperty("os.name") ?: "").startsWith("Windows")
        if (!isWindows) return "n/a"
        return try {
            val p = ProcessBuilder(
                "reg",
                "query",
                "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings",
                "/v", "AutoConfigURL",
            ).redirectErrorStream(true).start()
            // The output is read to end of stream before waiting. A child blocked on a full pipe
            // could never exit. The 2s bound therefore starts only after the output closes.
            val text = p.inputStream.bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
            // Bound the wait at 2s; on timeout kill the child process
            // and report the timeout instead of a value.
            val finished = p.waitFor(2L, TimeUnit.SECONDS)
            if (!finished) {
                // Kills the stuck child so it does not outlive this call.
                p.destroyForcibly()
                "error:timeout"
            } else {
                // Standard error is merged into the output, so any line mentioning AutoConfigURL
                // is matched, whatever stream it came from.
                val matching = text.lineSequence().firstOrNull { it.contains("AutoConfigURL", ignoreCase = true) }
                val value = matching?.substringAfter("REG_SZ")?.trim()
                // A missing line or blank value both report none.
                if (value.isNullOrBlank()) "none" else value
            }
        } catch (t: Throwable) {
            "error:${t::class.simpleName}"
        }
    }
}
