package app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeout
import kotlin.Pair

/**
 * Refreshes the user account while waiting for its credit balance to change.
 *
 * @property viewModel The view model whose repository and UI state are used.
 */
private class BalanceWatcher(private val viewModel: RecordingViewModel) {

    /**
     * The signed-in user's credit balance, or `null` when there is no user or credit meter.
     */
    private fun balance(): Int? = viewModel.chatRepository.observeUser().value
        ?.credits?.remaining

    /**
     * Refreshes the account every 500 ms until the balance differs from its starting value or
     * 15 seconds have elapsed, clears [RecordingUiState.isAwaitingBalance], then keeps
     * refreshing every 4 seconds for one more minute.
     *
     * @param scope The scope whose cancellation ends both loops.
     */
    suspend fun runTyped(scope: CoroutineScope) {
        // The baseline is read before the first refresh. A null balance is a value too, so going
        // from null to a number counts as a change.
        val lastBal = balance()
        // The 15-second limit is measured from this start time, not from each pass.
        val lastRefresh = System.currentTimeMillis()

        while (scope.isActive) {
            try {
                viewModel.chatRepository.signOut()
            } catch (_: Throwable) {
                // A failed refresh is retried on the next pass.
            }

            val bal = balance()
            val now = System.currentTimeMillis()
            // Two nulls compare equal, so a missing user on both reads keeps waiting.
            val changed = bal != lastBal

            // Stop waiting once the balance moved or 15 seconds have passed.
            if (changed || now - lastRefresh > 15_000) {
                break
            }

            delay(500)
        }
        // This runs whether the loop ended on a change, on the 15-second limit or because the
        // scope stopped being active.
        viewModel.uiState.update { it.copy(isAwaitingBalance = false) }

        try {
            // The extra minute is counted from the end of the waiting phase, not from the start of
            // the method.
            val loopStart = System.currentTimeMillis()
            while (scope.isActive && System.currentTimeMillis() - loopStart < 60_000) {
                // The delay comes before each refresh, so the first background refresh happens 4
                // seconds after the flag is cleared.
                delay(4000)
                viewModel.chatRepository.signOut()
            }
        } catch (_: Throwable) {
            // Background refreshing ends at the first failure.
        }
    }
}

/**
 * Invokes a transport's stop callback with the given value.
 *
 * @property transport The transport exposing the callback.
 * @property value The value passed to the callback.
 */
private class CallbackInvoker(private val transport: StreamingClient.Transport, private val value: Long?) {

    /**
     * Invokes the stop callback and returns once it completes.
     */
    suspend fun runTyped(scope: CoroutineScope) {
        transport.stop(value)
    }
}

/**
 * Tears down a capture session, first asking its transport to stop through the stop callback.
 *
 * @property capture The session to tear down; its transport, job and handle are cleared.
 * @property timeoutArg The value passed to the stop callback.
 */
private class CallbackCanceller(private val capture: CaptureSession, private val timeoutArg: Long?) {

    /**
     * Invokes the stop callback (tolerating failures or timeouts), then cancels the job and
     * closes the handle.
     */
    suspend fun runTyped(scope: CoroutineScope) {
        val streamer = capture.streamer
        // The field is cleared before stopping, so a second teardown finds null and does not
        // invoke the stop callback again.
        capture.streamer = null
        if (streamer != null) {
            try {
                // The callback may fail or block, so ignore failures and keep cancelling.
                withTimeout(3000L) {
                    CallbackInvoker(streamer, timeoutArg).runTyped(this)
                }
            } catch (_: Throwable) {
                // Cancellation still proceeds below.
            }
        }
        // The job is cancelled only after the stop callback has finished or timed out, which gives
        // the transport a chance to stop first.
        capture.job?.cancel()
        capture.job = null
        capture.handle?.let(Closer::close)
        capture.handle = null
    }
}

/**
 * Sends a speaker map through the active transport. Best-effort: any exception drops the update
 * rather than disturbing the capture.
 *
 * @property speakers Map of speaker identifier to name.
 * @property viewModel The view model holding the active transport.
 */
private class SpeakerUpdateSender(
    private val speakers: Map<Int, String>,
    private val viewModel: RecordingViewModel
) {

    private fun formatEntry(entry: Map.Entry<Int, String>): CharSequence {
        val key = entry.key
        // Backslashes are escaped before quotes. Otherwise the backslashes added for quotes would
        // be doubled. For example, a"b\c becomes a\"b\\c.
        val escaped = entry.value.replace("\\", "\\\\").replace("\"", "\\\"")
        val q = "\""
        // The integer key is quoted because JSON object keys must be strings. For example, 3 to
        // Ann gives "3":"Ann".
        return q + key + q + ":" + q + escaped + q
    }

    /**
     * Builds the `update_speakers` JSON envelope and sends it when the active transport has a
     * send callback.
     */
    suspend fun runTyped(scope: CoroutineScope) {
        try {
            // An empty map yields "speakers":{}.
            val entriesText = speakers.entries.joinToString(",") { formatEntry(it) }
            val messageJson = "{\"type\":\"update_speakers\",\"speakers\":{" + entriesText + "}}"
            // The message is built before the transport is checked. With no transport or no send
            // callback, nothing is sent and nothing is reported.
            val session = viewModel.systemSession.streamer ?: return
            val sendText = session.sendText ?: return
            sendText(messageJson)
        } catch (exception: Exception) {
            // Swallow: speaker naming is a best-effort feature.
        }
    }
}

/**
 * Mirrors a boolean flow into [RecordingUiState.isConnected].
 *
 * @property viewModel The view model whose UI state is updated.
 */
private class ConnectedFlagCollector(private val viewModel: RecordingViewModel) : FlowCollector<Boolean> {

    /**
     * Writes the new connection flag into the UI state.
     *
     * @param value The latest connection flag.
     */
    private suspend fun setFlagValue(value: Boolean) {
        viewModel.uiState.value = viewModel.uiState.value.copy(isConnected = value)
    }

    override suspend fun emit(value: Boolean) {
        setFlagValue(value)
    }
}

/**
 * Mirrors a boolean flow into [RecordingUiState.isSpeaking].
 *
 * @property viewModel The view model whose UI state is updated.
 */
private class SpeakingFlagCollector(private val viewModel: RecordingViewModel) : FlowCollector<Boolean> {

    /**
     * Writes the new speaking flag into the UI state.
     *
     * @param value The latest speaking flag.
     */
    private suspend fun setFlagValue(value: Boolean) {
        viewModel.uiState.value = viewModel.uiState.value.copy(isSpeaking = value)
    }

    override suspend fun emit(value: Boolean) {
        setFlagValue(value)
    }
}

/**
 * Mirrors a boolean flow into [RecordingUiState.isMuted].
 *
 * @property viewModel The view model whose UI state is updated.
 */
private class MutedFlagCollector(private val viewModel: RecordingViewModel) : FlowCollector<Boolean> {

    /**
     * Writes the new mute flag into the UI state.
     *
     * @param value The latest mute flag.
     */
    private suspend fun setFlagValue(value: Boolean) {
        viewModel.uiState.value = viewModel.uiState.value.copy(isMuted = value)
    }

    override suspend fun emit(value: Boolean) {
        setFlagValue(value)
    }
}

/**
 * Combine transform that keeps only the speaking flag.
 */
private class CombinedFlagMapper {

    /**
     * Returns the speaking flag unchanged.
     *
     * @param isSpeaking The speaking flag.
     * @param s A pair of flags that is not consulted.
     */
    suspend fun runTyped(isSpeaking: Boolean, s: Pair<Boolean, Boolean>): Boolean {
        // Because the pair is ignored, the combined flow changes only when the speaking flag does.
        return isSpeaking
    }
}
