package ai.garvozo.feature.keywords.data

import kotlinx.serialization.Serializable

/** A keyword list with its keywords; a missing keywords array reads empty. */
@Serializable
data class KeywordListDto(
    val id: String,
    val name: String,
    val keywords: List<KeywordDto> = emptyList(),
)

/** One keyword of a list. */
@Serializable
data class KeywordDto(
    val id: String,
    val value: String,
)

/** Body of POST /keyword-lists and of PUT /keyword-lists/{id}. */
@Serializable
data class CreateListRequest(
    val name: String,
)

/** Body of POST /keyword-lists/{id}/keywords. */
@Serializable
data class AddKeywordRequest(
    val keyword: String,
)
