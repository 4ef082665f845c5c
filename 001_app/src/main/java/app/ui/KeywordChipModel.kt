/*
 * Groups a keyword with an Int count and a Long firstRelativeMs.
 */
package app.ui

data class KeywordChipModel(
    val keyword: String,
    val count: Int,
    val firstRelativeMs: Long,
)
