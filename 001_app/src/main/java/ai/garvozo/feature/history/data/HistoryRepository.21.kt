package ai.garvozo.feature.history.data

import kotlinx.serialization.Serializable

class HistoryRepository(
    private val apiClient: GarvozoApiClient,
) {
    /**
     * Speaker names travel as one string, not a list.
     */
    @Serializable private data class UpdateSpeakersRequest(val speakerNames: String)
    @Serializable private data class UpdateStatusRequest(val status: String)

    /** Result of saving a local transcript: the saved count and the summary id, if any. */
    @Serializable
    data class LocalTranscriptResult(
        val saved: Int = 0,
        val summaryId: String? = null,
    )
}
