package ai.garvozo.feature.history.data

import app.ui.AuthService
import app.ui.Outcome
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.util.cio.readChannel
import io.ktor.utils.io.ByteReadChannel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.Serializable

class HistoryRepository(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val sessionStore: AuthService,
    private val scope: CoroutineScope,
) {
    /**
     * Starts as Loading, so collectors see a loading state until the first result replaces it.
     */
    private val mutableState = MutableStateFlow<Outcome<List<SummaryDto>>>(Outcome.Loading)

    /**
     * Null until a sync is started.
     */
    private var syncJob: Job? = null

    @Serializable
    data class LocalSegment(
        val speakerId: Int,
        val text: String,
        val startTimeMs: Long,
        val endTimeMs: Long,
    )

    @Serializable
    data class KeywordMatchDto(
        val id: String,
        val keyword: String,
        val timestamp: Long,
        val context: String?,
    )

    companion object {
        /**
         * Opens a read channel on the given [file].
         */
        private fun openReadChannel(file: File): ByteReadChannel = file.readChannel()

        // Ten minutes for the whole request, one minute between socket packets.
        private fun applyExtendedTimeouts(config: HttpTimeoutConfig) {
            // Both values are in milliseconds: 600000 is 10 × 60 × 1000, and 60000 is 60 × 1000.
            config.requestTimeoutMillis = 600000L
            config.socketTimeoutMillis = 60000L
        }

        // Effectively no timeout for long-running requests.
        private fun disableTimeouts(config: HttpTimeoutConfig) {
            // Long.MAX_VALUE is the value Ktor itself uses for an infinite timeout, so the request
            // never hits a deadline.
            config.requestTimeoutMillis = Long.MAX_VALUE
            config.socketTimeoutMillis = Long.MAX_VALUE
        }
    }
}
