package app.ui

import com.posthog.internal.PostHogPreferences
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Atomic file-backed implementation of [PostHogPreferences].
 *
 * All operations are synchronized on a private lock. Persisted keys are
 * serialized to a single JSON file that is written via a tmp-and-rename dance.
 *
 * Only keys listed in [persistedKeys] are saved to disk. All other keys
 * (feature flags, session replay state, surveys, error tracking, etc.) live
 * in memory for the lifetime of the process.
 *
 * JSON format: { "<key>": <value>, … }
 */
private val persistedKeys: Set<String> = setOf(
    "anonymousId",
    "distinctId",
    "isIdentified",
    "personProcessingEnabled",
)

/**
 * Internal keys used when PostHogPreferences.ALL_INTERNAL_KEYS cannot be
 * read through the reflective lookup below.
 */
private val fallbackInternalKeys: Set<String> = setOf(
    "groups",
    "anonymousId",
    "distinctId",
    "isIdentified",
    "personProcessingEnabled",
    "opt-out",
    "flags",
    "featureFlags",
    "featureFlagsPayload",
    "featureFlagRequestId",
    "featureFlagEvaluatedAt",
    "sessionReplay",
    "surveys",
    "errorTracking",
    "capturePerformance",
    "personPropertiesForFlags",
    "groupPropertiesForFlags",
    "surveySeen",
    "lastSeenSurveyDate",
    "version",
    "build",
    "deviceId",
    "stringifiedKeys",
)

/**
 * A pre-seeded values map is kept, but persisted keys found on disk overwrite its entries during
 * init.
 */
class FilePreferences(
    private val file: File,
    private val values: MutableMap<String, Any> = mutableMapOf(),
) : PostHogPreferences {

    companion object {
        /**
         * Reads PostHogPreferences.ALL_INTERNAL_KEYS reflectively; if that
         * fails, the hardcoded set is used instead.
         */
        private fun loadInternalKeysFallback(): Set<String> {
            return try {
                // Reflective lookup of the companion's ALL_INTERNAL_KEYS getter
                val companionClass = PostHogPreferences.Companion::class.java
                // A Kotlin property on the companion is exposed as a get-prefixed method, which is
                // what this lookup targets.
                val field = companionClass.getMethod("getALL_INTERNAL_KEYS")
                @Suppress("UNCHECKED_CAST")
                field.invoke(PostHogPreferences.Companion) as Set<String>
            } catch (_: Throwable) {
                // Fallback to hardcoded set
                fallbackInternalKeys
            }
        }
    }

    private val internalKeys: Set<String> = loadInternalKeysFallback()

    private val json = Json {
        // Write compact JSON.
        prettyPrint = false
    }

    private val lock = Any()

    init {
        // Load persisted values synchronously during construction so callers
        // immediately see a consistent view of what was on disk.
        loadFromFile()
    }

    override fun getValue(key: String, defaultValue: Any?): Any? {
        synchronized(lock) {
            // Stored values are non-null, so the default applies only when the key is absent.
            return values[key] ?: defaultValue
        }
    }

    override fun setValue(key: String, value: Any) {
        synchronized(lock) {
            values[key] = value
            if (key in persistedKeys) {
                saveToFile()
            }
        }
    }

    override fun clear(keys: List<String>) {
        synchronized(lock) {
            // Keep only the keys contained in the given list.
            values.keys.retainAll(keys.toSet())
            saveToFile()
        }
    }

    override fun remove(key: String) {
        synchronized(lock) {
            values.remove(key)
            if (key in persistedKeys) {
                saveToFile()
            }
        }
    }

    override fun getAll(): Map<String, Any> {
        synchronized(lock) {
            // Return all stored values except the internal keys.
            return values.filterKeys { it !in internalKeys }.toMutableMap()
        }
    }

    // MARK: - File I/O

    private fun loadFromFile() {
        try {
            if (!file.exists()) return

            val jsonText = file.readText()
            // A file holding valid JSON that is not an object is skipped, leaving any pre-seeded
            // values as they were.
            val jsonObj = json.parseToJsonElement(jsonText) as? JsonObject ?: return

            // Keys in the file that are outside persistedKeys are ignored on load.
            for (key in persistedKeys) {
                val element = jsonObj[key] as? JsonPrimitive ?: continue
                // Only string and boolean values are restored.
                val value: Any? = if (element.isString) {
                    element.content
                } else if (element.booleanOrNull != null) {
                    element.booleanOrNull
                } else {
                    null
                }
                if (value != null) {
                    values[key] = value
                }
            }
        } catch (_: Throwable) {
            // Ignore read errors — start fresh.
        }
    }

    private fun saveToFile() {
        try {
            // Ensure parent directory exists.
            file.parentFile?.mkdirs()

            // Build only the keys that should be persisted.
            val jsonMap = mutableMapOf<String, JsonElement>()
            for (key in persistedKeys) {
                val value = values[key]
                // A persisted key holding any other type, such as an Int, stays in memory only and
                // is dropped on the next load.
                when (value) {
                    is String -> jsonMap[key] = JsonPrimitive(value)
                    is Boolean -> jsonMap[key] = JsonPrimitive(value)
                    else -> { /* skip non-primitive values */ }
                }
            }

            // An empty map means no persisted key holds a String or Boolean, so an absent file is
            // how "nothing stored" is represented.
            if (jsonMap.isEmpty()) {
                // Nothing to persist — delete the file.
                file.delete()
                return
            }

            // Write to .tmp, then rename.
            val tmpFile = File(file.parentFile, file.name + ".${ProcessHandle.current().pid()}.tmp")
            tmpFile.writeText(json.encodeToString(JsonObject.serializer(), JsonObject(jsonMap)))

            // On some platforms renameTo fails when the target exists. The target is then deleted
            // and the rename retried. If that retry also fails, the temp file is left behind and
            // no error is reported.
            if (!tmpFile.renameTo(file)) {
                // Fallback: delete target first, then rename.
                file.delete()
                tmpFile.renameTo(file)
            }
        } catch (_: Throwable) {
            // Ignore write errors.
        }
    }
}
