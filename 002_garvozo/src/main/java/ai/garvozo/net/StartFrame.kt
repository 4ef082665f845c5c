package ai.garvozo.net

import kotlinx.serialization.Serializable

/**
 * First text frame on the capture socket. The optional fields default to null, so an encoder with
 * explicitNulls off leaves them out; type is always written when defaults are encoded.
 */
@Serializable
data class StartFrame(
    val type: String = "start",
    val sessionId: String,
    val source: String,
    val encoding: String,
    val sampleRate: Int,
    val channels: Int,
    val keywords: List<String>? = null,
    val speakerIdentification: Boolean? = null,
    val vendor: String? = null,
    val denoise: Boolean? = null,
    val removeClipping: Boolean? = null,
    val pipelineEnabled: Boolean? = null,
    val hint: String? = null,
    val contextHint: String? = null,
    val namesHint: String? = null,
    val captureTimeMs: Long,
)
