package app.ui

import ai.garvozo.feature.record.service.WhisperRustService
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.last

/** The selectable Whisper model; ModelSize is the same enum under the name the recording code uses. */
typealias WhisperModel = ModelDownloader.WhisperModel
/**
 * Both aliases name the same enum, so values pass between them unchanged.
 */
typealias ModelSize = ModelDownloader.WhisperModel

/**
 * The local Whisper models in `<data>/models`: download from the model server (setting
 * `garvozo.models.url` / `GARVOZO_MODELS_URL`, default `<API base>/models`), which sends each
 * file's SHA-256 in `X-Checksum-Sha256`; the checksum is kept beside the file as `<file>.sha256`
 * and validates it later.
 */
object ModelDownloader {
    enum class WhisperModel(val key: String, val fileName: String, val sizeMb: Int) {
        Base("base", "ggml-base.bin", 142),
        Small("small", "ggml-small.bin", 466),
        Medium("medium", "ggml-medium.bin", 1500),
        LargeV3Turbo("large-v3-turbo", "ggml-large-v3-turbo.bin", 1600);

        /** The id the engine's `transcribe --model` and the job store carry. */
        val id: String get() = key

        companion object {
            /**
             * Returns null for an unknown key. Callers choose their own fallback.
             */
            fun findByKey(key: String): WhisperModel? = entries.firstOrNull { it.key == key }
            fun findByFileName(fileName: String): WhisperModel? = entries.firstOrNull { it.fileName == fileName }
        }
    }

    /** Outcome of [preflightAssets]: file names re-downloaded, and those that stayed corrupt. */
    data class PreflightHeal(val healed: List<String>, val failed: List<String>)

    /** Models whose file passed [isModelValid] in this run. */
    private val validated = ConcurrentHashMap.newKeySet<WhisperModel>()

    fun baseUrl(): String = setting("garvozo.models.url", "GARVOZO_MODELS_URL") ?: (ApiConfig.baseUrl() + "/models")

    private fun modelFile(model: WhisperModel) = File(AppDirs.getModelsDir(), model.fileName)

    private fun checksumFile(model: WhisperModel) = File(AppDirs.getModelsDir(), "${model.fileName}.sha256")

    fun isInstalled(model: WhisperModel): Boolean = modelFile(model).let { it.isFile && it.length() > 0 }

    fun isModelDownloaded(model: WhisperModel): Boolean = isInstalled(model)

    /** True once the model was validated in this run. */
    fun isReady(model: WhisperModel): Boolean = model in validated && isInstalled(model)

    /** The file is present and its SHA-256 matches the one the server sent with it. */
    fun isModelValid(model: WhisperModel): Boolean {
        // Without a checksum file the model never counts as valid, even when its file is present.
        val expected = checksumFile(model).takeIf { it.isFile }?.readText()?.trim()
        val valid = isInstalled(model) && expected != null && WhisperRustService.sha256Hex(modelFile(model)) == expected
        // A failed check also clears an earlier success, so isReady turns false.
        if (valid) validated += model else validated -= model
        return valid
    }

    /**
     * Downloads the model into `<file>.part`, emitting the fraction done (0..1), checks the
     * SHA-256 against the server's header and only then moves it into place.
     */
    fun downloadModel(model: WhisperModel): Flow<Float> = flow {
        val target = modelFile(model)
        val part = File(target.parentFile, "${model.fileName}.part")
        // trimEnd avoids a double slash when the configured URL ends in "/".
        val connection = URI("${baseUrl().trimEnd('/')}/${model.fileName}").toURL().openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != 200) throw IOException("Model download failed: HTTP ${connection.responseCode}")
            // Lowercased to match the lowercase hex built below. Without the header, the checksum
            // is not compared.
            val expected = connection.getHeaderField("X-Checksum-Sha256")?.lowercase()
            val total = connection.contentLengthLong
            val digest = MessageDigest.getInstance("SHA-256")
            var done = 0L
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(65536)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                        done += read
                        // Progress is emitted only when the length is known. For example, 71 MB
                        // read of 142 MB emits 0.5.
                        if (total > 0) emit(done.toFloat() / total)
                    }
                }
            }
            // Two lowercase hex digits per byte, so 64 characters for SHA-256.
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            if (expected != null && actual != expected) {
                // On a mismatch the partial file is removed and the installed model stays
                // untouched.
                part.delete()
                throw IOException("Model ${model.fileName} failed the checksum check")
            }
            // The old file is removed first because renameTo can fail when the target exists.
            target.delete()
            if (!part.renameTo(target)) throw IOException("Could not move ${part.name} into place")
            // Written only after the file is in place. The locally computed hash is stored, so
            // validation works even when no header came.
            checksumFile(model).writeText(actual)
            validated += model
            emit(1f)
        } finally {
            connection.disconnect()
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Startup check of the selected model: a present file that fails validation is downloaded
     * again; when that fails too the file is kept and reported as failed.
     */
    suspend fun preflightAssets(selectedFileName: String?): PreflightHeal {
        val model = selectedFileName?.let { WhisperModel.findByFileName(it) }
        // Nothing is done when the name is unknown, the file is absent or it already validates. A
        // missing model is not downloaded here.
        if (model == null || !isInstalled(model) || isModelValid(model)) return PreflightHeal(emptyList(), emptyList())
        // last() runs the whole download. Any exception, including a checksum mismatch, reports
        // the file as failed.
        return runCatching { downloadModel(model).last() }
            .fold({ PreflightHeal(listOf(model.fileName), emptyList()) }, { PreflightHeal(emptyList(), listOf(model.fileName)) })
    }
}
