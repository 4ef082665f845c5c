package app.ui

import java.lang.foreign.MemorySegment
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel

/** Which stream a capture reads: the microphone or the system audio (loopback). */
enum class CaptureSourceType { MICROPHONE, SYSTEM_AUDIO }

/** Kind of a capture device in the pickers; DEFAULT is the synthetic "default" entry. */
enum class DeviceKind { DEFAULT, MICROPHONE, SYSTEM }

/** A capture device as listed to the pickers. */
data class DeviceInfo(val id: String, val name: String, val kind: DeviceKind)

/** PCM format of a capture stream (always 16-bit little-endian samples). */
data class AudioFormat(val sampleRate: Int, val channels: Int)

/**
 * A running capture: the runner [job] feeds PCM chunks into [frames]; [stopped] is set before the
 * channel is closed on purpose.
 */
class AudioClip(
    val native: MemorySegment,
    val job: Job,
    val frames: Channel<ByteArray>,
    val stopped: AtomicBoolean,
)
