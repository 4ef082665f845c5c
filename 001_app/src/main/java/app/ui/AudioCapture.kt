package app.ui

import ai.garvozo.audio.CaptureStreamClosedException
import java.lang.foreign.MemorySegment
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel

object AudioCapture {

    /**
     * Shared scope for all capture runners, so jobs outlive the caller that started them.
     */
    private val scope = createScope("audio-capture", Dispatchers.Default)
    private val captureSource = CaptureSource()

    // Unread tail of the last chunk per clip channel, served before the next queued chunk.
    private val pending = Collections.synchronizedMap(WeakHashMap<Channel<ByteArray>, ByteArray>())

    private fun copyChunk(clip: AudioClip, chunk: ByteArray, dest: ByteArray): Int {
        val bytesToCopy = minOf(dest.size, chunk.size)
        chunk.copyInto(dest, 0, 0, bytesToCopy)
        if (bytesToCopy < chunk.size) pending[clip.frames] = chunk.copyOfRange(bytesToCopy, chunk.size)
        return bytesToCopy
    }

    fun startCapture(
        sourceKind: Int,
        deviceId: String? = null,
        outputPath: String? = null,
        flags: Int = 0,
        level: Short = 0,
    ): Result<AudioClip> {
        try {
            // Only 0 selects the microphone; any other value, including negatives, selects system
            // audio.
            val captureSourceType = if (sourceKind == 0) {
                CaptureSourceType.MICROPHONE
            } else {
                CaptureSourceType.SYSTEM_AUDIO
            }

            // Unbounded so the producer never suspends or drops frames when readChunk polls
            // slowly; unread chunks accumulate in memory.
            val channel = Channel<ByteArray>(Channel.UNLIMITED)
            val flow = captureSource.start(captureSourceType, deviceId, outputPath)
            // Set before the channel is closed so readChunk can tell an expected close from a
            // producer failure.
            val stopRequested = AtomicBoolean(false)
            val job = CaptureRunner.start(flow, channel, stopRequested, captureSourceType.name, scope)
            // No native handle is allocated; the clip always carries the null segment.
            val handle = MemorySegment.NULL

            return Result.success(
                AudioClip(
                    native = handle,
                    job = job,
                    frames = channel,
                    stopped = stopRequested,
                ),
            )
        } catch (e: Exception) {
            // Any setup failure is logged and returned as a failure rather than thrown to the
            // caller.
            e.printStackTrace()
            return Result.failure(e)
        }
    }

    fun stopCapture(clip: AudioClip): Result<Unit> = try {
        // Mark the clip as stopped before closing, so readers treat the close as expected.
        clip.stopped.set(true)
        // Cancel the runner before stopping the source so it does not keep sending into a channel
        // about to close.
        clip.job.cancel()
        captureSource.stop()
        // Closing last lets readChunk still drain queued chunks, then see isClosed with stopped
        // already true.
        clip.frames.close()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Mark [clips] as stopped without cancelling their jobs or closing their channels. */
    fun markStopped(vararg clips: AudioClip?) {
        for (clip in clips) {
            clip?.stopped?.set(true)
        }
    }

    /**
     * Get audio format for a clip. Always the fixed 16 kHz mono format.
     */
    fun getAudioFormat(clip: AudioClip): Result<AudioFormat> = Result.success(
        AudioFormat(sampleRate = 16000, channels = 1),
    )

    /**
     * Drain up to [dest].size bytes of streamed PCM from the clip.
     *
     * Returns:
     * - bytes copied, when a chunk is available;
     * - 0, when no chunk is queued, when the clip was stopped, or when the
     *   channel closed without a [CaptureStreamClosedException];
     * - a `failure(CaptureStreamClosedException)` when the channel closed
     *   with that error while the clip was not stopped.
     */
    fun readChunk(clip: AudioClip, dest: ByteArray): Result<Int> = try {
        val leftover = pending.remove(clip.frames)
        val tryResult = if (leftover == null) clip.frames.tryReceive() else null
        when {
            tryResult == null -> Result.success(copyChunk(clip, leftover!!, dest))
            tryResult.isSuccess -> {
                val chunk = tryResult.getOrThrow()
                // A chunk larger than dest is split; the remainder is returned by the next call.
                Result.success(copyChunk(clip, chunk, dest))
            }
            tryResult.isClosed -> {
                // Null when the channel was closed normally rather than with an error.
                val cause = tryResult.exceptionOrNull()
                when {
                    // Stopped clip: the close is expected.
                    clip.stopped.get() -> Result.success(0)
                    // Unexpected close: surface the producer's error.
                    cause is CaptureStreamClosedException -> Result.failure(cause)
                    else -> Result.success(0)
                }
            }
            else -> Result.success(0)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    fun listCaptureDevices(): Result<List<DeviceInfo>> {
        val devices = captureSource.listDevices().map { device ->
            DeviceInfo(
                id = device.id,
                name = device.name,
                kind = device.kind,
            )
        }
        return Result.success(devices)
    }

    fun cleanupRecording(id: String?) {
        captureSource.delete(id)
    }

    // Appends [length] bytes of [bytes] from [offset] to the buffer of recording [id].
    fun appendSamples(bytes: ByteArray, offset: Int, length: Int, id: String?) {
        captureSource.appendSamples(bytes, offset, length, id)
    }
}
