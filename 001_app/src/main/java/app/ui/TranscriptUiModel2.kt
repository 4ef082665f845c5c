/*
 * Holds one speaker's transcript line for display, and its toString reports the class name as
 * TranscriptUiModel.
 */
package app.ui

data class TranscriptUiModel2(
    val speakerId: Int,
    val displayName: String,
    val avatarName: String,
    val text: String,
) {
    override fun toString(): String =
        "TranscriptUiModel(speakerId=$speakerId, displayName=$displayName, avatarName=$avatarName, text=$text)"
}
