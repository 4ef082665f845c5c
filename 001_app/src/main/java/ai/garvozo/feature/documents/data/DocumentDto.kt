package ai.garvozo.feature.documents.data

import kotlinx.serialization.Serializable

/**
 * A generated document of a session; type is the template (e.g. MINUTES). title and content may
 * be absent and then read null.
 */
@Serializable
data class DocumentDto(
    val id: String,
    val type: String,
    val name: String,
    val title: String? = null,
    val content: String? = null,
)

/** Body of POST /documents/generate; a null language is left out of the JSON. */
@Serializable
data class GenerateDocumentRequest(
    val sessionId: String,
    val docType: String,
    val language: String? = null,
)
