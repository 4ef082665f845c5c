package ai.garvozo.data.repository

import kotlinx.serialization.Serializable

/** One entry of GET /api/languages; code is a BCP 47 tag such as "pt-BR". */
@Serializable
data class SupportedLanguage(
    val code: String,
)
