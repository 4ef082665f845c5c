package app.ui

import ai.garvozo.audio.CaptureStreamClosedException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Pumps a capture source's chunks into a clip's channel. */
object CaptureRunner {

    /**
     * Collects [flow] into [channel] on [scope]. A failure of the source closes the channel with a
     * [CaptureStreamClosedException] (unless [stopRequested]), so readers see the capture died.
     */
    fun start(
        flow: Flow<ByteArray>,
        channel: Channel<ByteArray>,
        stopRequested: AtomicBoolean,
        name: String,
        scope: CoroutineScope,
    ): Job = scope.launch {
        try {
            // trySend never suspends, so a chunk the channel cannot take is dropped instead of
            // stalling the source.
            flow.collect { channel.trySend(it) }
            // A source that ends normally without a requested stop also counts as a dead capture.
            if (!stopRequested.get()) {
                channel.close(CaptureStreamClosedException("$name capture stream ended"))
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the job is not reported as a capture failure.
            throw e
        } catch (e: Throwable) {
            println("[CaptureRunner] $name capture failed: ${e.message}")
            // When a stop was requested, the channel closes without a cause, so readers finish
            // without an error.
            channel.close(if (stopRequested.get()) null else CaptureStreamClosedException(e.message, e))
        }
    }
}
