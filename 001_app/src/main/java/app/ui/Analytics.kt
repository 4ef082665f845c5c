package app.ui

import java.io.File
import java.util.HashMap
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Thin wrapper around the PostHog Kotlin SDK. Every event is tagged with
 * the `environment` super-property ("development" or "production").
 *
 * Safe to call before `init` / without a configured API key — it just no-ops.
 */
object Analytics {
    @Volatile
    private var initialized = false

    @Volatile
    private var client: com.posthog.PostHogInterface? = null

    /**
     * Super-properties registered via [register] and merged into
     * every [capture] call's props. Values are read live at capture
     * time so late registrations apply to all subsequent events.
     */
    private val properties = java.util.concurrent.ConcurrentHashMap<String, Any>()

    /**
     * Closed allowlist of property keys that [clearUnlisted]
     * preserves. Anything else is purged.
     */
    private val allowedKeys = setOf(
        "environment",
        "app_version",
        "os_name",
        "os_arch",
        "locale",
        "dist",
        "sentry_enabled",
        "cpu_model",
        "cpu_cores",
        "ram_gb",
        "gpu_vendor",
        "gpu_model",
        "gpu_vram_mb",
    )

    /**
     * Disk-backed [com.posthog.internal.PostHogPreferences] handed to the
     * SDK as its identity cache (distinctId / isIdentified, ...).
     *
     * We hold a reference here so [reset] / [getDistinctId] can
     * read and clear the file directly.
     */
    @Volatile
    private var identityStore: FilePreferences? = null

    /**
     * Configure the PostHog SDK. SDK-level failures are logged and
     * swallowed so they can never take down the app.
     *
     * [dir] holds PostHog's on-disk storage and the identity cache.
     */
    fun init(
        settings: SettingsStore,
        apiKey: String = BuildInfo.posthogKey,
        host: String = BuildInfo.posthogHost,
        dir: File = File(AppDirs.getConfigDir(), "posthog"),
    ) {
        // Only a successful init sets this flag. A blank key or a failure leaves it false, so a
        // later call can retry.
        if (initialized) return
        // Assigned before the API-key check, so isEnabled can read settings even when analytics
        // stays disabled. A second init call returns early and leaves the first settings in place.
        this.settings = settings
        try {
            dir.mkdirs()
            if (apiKey.isBlank()) {
                println("[PostHog] no API key configured — analytics disabled.")
                return
            }
            val config = com.posthog.PostHogConfig(apiKey, host).apply {
                // Flush after 5 queued events or every 5 seconds.
                flushAt = 5
                flushIntervalSeconds = 5
                personProfiles = com.posthog.PersonProfiles.ALWAYS
                // Keep PostHog's on-disk storage and identity cache
                // under [dir].
                optOut = false
                storagePrefix = dir.absolutePath
                // The same FilePreferences instance is kept here and given to the SDK as
                // cachePreferences. That lets reset and getDistinctId work on the file the SDK
                // writes.
                val store = FilePreferences(File(dir, "identity.json")).also {
                    identityStore = it
                }
                cachePreferences = store
            }
            client = com.posthog.PostHog.with(config).also {
                runCatching { (it as? com.posthog.PostHog)?.optIn() }
            }
            // Set only after PostHog.with returns, so if it throws, client stays null and every
            // gated method no-ops.
            initialized = true
            // Written after initialized is set, so an event captured in that short gap may be sent
            // without the environment property.
            properties["environment"] =
                if (BuildInfo.isEnabled) "development" else "production"
            println(
                "[PostHog] initialized (host=$host, " +
                    "environment=${properties["environment"]})",
            )
        } catch (e: Throwable) {
            // PostHog init failed — analytics is best-effort, so we report it
            // to stdout and leave `initialized` false so the app continues
            // without events.
            println(
                "[PostHog] init failed " +
                    "(${e::class.simpleName}: ${e.message}). " +
                    "Analytics disabled.",
            )
            initialized = false
        }
    }

    /**
     * Capture an event when analytics is enabled in the settings.
     * `props` merge over registered super-properties; non-null
     * values win on key collision.
     */
    fun capture(event: String, props: Map<String, Any?>) {
        if (!initialized) return
        if (!isEnabled()) return
        val merged = mergeProperties(props)
        runCatching { client?.capture(event, properties = merged) }
    }

    /**
     * Capture an event without consulting [isEnabled].
     */
    fun captureUnchecked(event: String, props: Map<String, Any?>) {
        if (!initialized) return
        val merged = mergeProperties(props)
        runCatching { client?.capture(event, properties = merged) }
    }

    /**
     * Clear the stored identity and reset the SDK's identified state.
     * Failures are swallowed.
     */
    fun reset() {
        // An empty list is passed to clear. The SDK reset runs on the next line even if clearing
        // the file throws.
        try { identityStore?.clear(listOf()) } catch (_: Throwable) {}
        runCatching { client?.reset() }
    }

    /**
     * Returns the `distinctId` from the on-disk identity cache when the
     * cache marks the user as identified and the id is not blank;
     * null otherwise.
     */
    fun getDistinctId(): String? {
        val store = identityStore ?: return null
        // A missing or non-Boolean value counts as not identified, and so does false.
        val isIdentified = store.getValue("isIdentified", null) as? Boolean
        if (isIdentified != true) return null
        val id = store.getValue("distinctId", null) as? String
        return id?.takeIf { it.isNotBlank() }
    }

    /**
     * Call PostHog's `identify(distinctId, userProperties = ...)` with the
     * non-null entries of [properties]. Gated on [isEnabled].
     */
    fun identify(distinctId: String, properties: Map<String, Any?>) {
        if (!initialized) return
        if (!isEnabled()) return
        // Null values are dropped rather than sent, so a key cannot be cleared through identify.
        val userProperties = properties.mapNotNull { (k, v) -> v?.let { k to v } }.toMap()
        runCatching { client?.identify(distinctId, userProperties = userProperties) }
    }

    /**
     * Merge [props] into the running super-property map. A null value
     * removes the key. Future capture calls attach the merged set.
     */
    fun register(props: Map<String, Any?>) {
        for ((k, v) in props) {
            // A null removes the key, because ConcurrentHashMap rejects null values.
            if (v == null) properties.remove(k) else properties[k] = v
        }
    }

    /**
     * Strip any super-property not in [allowedKeys].
     *
     * If the SDK is initialized, also reset it.
     */
    fun clearUnlisted() {
        // Snapshot the allowed subset, then swap it in.
        val kept = properties.filterKeys { it in allowedKeys }
        // Clearing and then re-adding is not atomic. A register or capture running concurrently
        // can see the map briefly empty or lose its write.
        properties.clear()
        properties.putAll(kept)
        // The property pruning above still runs when init never succeeded. Only the SDK reset is
        // gated.
        if (!initialized) return
        runCatching {
            client?.reset()
        }
    }

    /**
     * Send any queued events to the PostHog endpoint.
     */
    fun flush() {
        if (!initialized) return
        runCatching {
            (client as? com.posthog.PostHog)?.flush()
        }
    }

    /**
     * Flush queued events and close the SDK.
     */
    fun shutdown() {
        if (!initialized) return
        // Both calls go through the cast, so a client that is not a PostHog instance is neither
        // flushed nor closed. If flush throws, close is skipped.
        runCatching {
            (client as? com.posthog.PostHog)?.flush()
            (client as? com.posthog.PostHog)?.close()
        }
    }

    private fun mergeProperties(props: Map<String, Any?>): Map<String, Any> {
        // Sized for the worst case, where no keys overlap. For example, 3 super-properties and 2
        // props gives a capacity of 5.
        val merged = HashMap<String, Any>(properties.size + props.size)
        merged.putAll(properties)
        // Call-site values override super-properties. A null prop never removes a registered one,
        // so {"locale": null} still sends the registered locale.
        for ((k, v) in props) if (v != null) merged[k] = v
        return merged
    }

    private lateinit var settings: SettingsStore

    /**
     * Reads the first value of settings.telemetryEnabled, blocking the calling thread. Any
     * exception, including when settings was never assigned, counts as enabled.
     */
    private fun isEnabled(): Boolean {
        return try {
            runBlocking { settings.telemetryEnabled.first() }
        } catch (_: Throwable) {
            true // default-allow on settings read failure
        }
    }
}
