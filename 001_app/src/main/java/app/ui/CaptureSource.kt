package app.ui

import java.io.File
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.DataLine
import javax.sound.sampled.TargetDataLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.currentCoroutineContext
import stubs.capture.WavCaptureDevice

/**
 * Capture devices: a javax.sound.sampled TargetDataLine when the machine has one, else the WAV
 * stand-in device (stubs/capture). Streams 16 kHz mono s16le chunks and writes each recording to
 * its Ogg/Opus file while it streams.
 */
class CaptureSource {
    /**
     * 16 kHz, 16-bit, mono, signed, little-endian, which comes to 32,000 bytes a second.
     */
    private val format = javax.sound.sampled.AudioFormat(16_000f, 16, 1, true, false)
    private val lineInfo = DataLine.Info(TargetDataLine::class.java, format)

    // Open recording files, by output path.
    private val writers = mutableMapOf<String, OggOpusWriter>()

    /** Devices that can record the capture format; the stand-in stands for a kind with none. */
    fun listDevices(): List<DeviceInfo> {
        val real = runCatching {
            AudioSystem.getMixerInfo().filter { AudioSystem.getMixer(it).isLineSupported(lineInfo) }.map { info ->
                val loopback = info.name.contains("monitor", true) || info.name.contains("loopback", true)
                DeviceInfo(info.name, info.name, if (loopback) DeviceKind.SYSTEM else DeviceKind.MICROPHONE)
            }
        }.getOrDefault(emptyList())
        val standIns = listOf(DeviceKind.MICROPHONE, DeviceKind.SYSTEM)
            .filter { kind -> real.none { it.kind == kind } }
            .map { DeviceInfo(WavCaptureDevice.ID, WavCaptureDevice.NAME, it) }
        return real + standIns
    }

    /**
     * Chunks from the device [deviceId] (null: the first of [type]'s kind), each also appended to
     * the recording at [outputPath] when given.
     */
    fun start(type: CaptureSourceType, deviceId: String?, outputPath: String?): Flow<ByteArray> {
        val kind = if (type == CaptureSourceType.MICROPHONE) DeviceKind.MICROPHONE else DeviceKind.SYSTEM
        // The id must belong to a device of the requested kind. A microphone id asked for as
        // system audio throws.
        val device = listDevices().firstOrNull { it.kind == kind && (deviceId == null || it.id == deviceId) }
            ?: throw IllegalStateException("No ${type.name.lowercase()} capture device ${deviceId ?: ""}".trim())
        if (outputPath != null) {
            // The writer is registered before the flow starts, so the first chunk already lands in
            // the file.
            synchronized(writers) { writers[outputPath] = OggOpusWriter(File(outputPath)) }
        }
        val chunks = if (device.id == WavCaptureDevice.ID) WavCaptureDevice.chunks() else lineChunks(device.id)
        // onCompletion runs on normal end, failure and cancellation alike, so the file is closed
        // however the capture ends.
        return chunks
            .onEach { appendSamples(it, 0, it.size, outputPath) }
            .onCompletion { if (outputPath != null) closeWriter(outputPath) }
    }

    private fun lineChunks(mixerName: String): Flow<ByteArray> = flow {
        // first throws when the mixer has gone since the listing. The flow then fails, and
        // CaptureRunner reports it.
        val mixer = AudioSystem.getMixer(AudioSystem.getMixerInfo().first { it.name == mixerName })
        val line = mixer.getLine(lineInfo) as TargetDataLine
        line.open(format)
        line.start()
        try {
            // 3200 bytes is 1600 samples, which is 100 ms of audio per read.
            val buf = ByteArray(3200)
            // Cancellation is checked between reads only. A stop therefore takes effect after the
            // current read, which blocks for about one buffer.
            while (currentCoroutineContext().isActive) {
                val n = line.read(buf, 0, buf.size)
                // copyOf because buf is reused by the next read. Emitting buf itself would let
                // later reads overwrite chunks still queued downstream.
                if (n > 0) emit(buf.copyOf(n))
            }
        } finally {
            // Runs on cancellation and failure too, so the line is always released.
            line.stop()
            line.close()
        }
    }.flowOn(Dispatchers.IO)

    /** Ends every open recording file. */
    fun stop() {
        // Keys are copied under the lock, and each close then takes the lock again. A key another
        // thread already closed is skipped, because remove returns null.
        val open = synchronized(writers) { writers.keys.toList() }
        open.forEach { closeWriter(it) }
    }

    /** Ends the recording [id] and deletes its file. */
    fun delete(id: String?) {
        if (id == null) return
        // The writer is closed before the delete, so it no longer holds or writes the file.
        closeWriter(id)
        File(id).delete()
    }

    /** Appends [length] bytes of [bytes] from [offset] to the recording [id], when it is open. */
    fun appendSamples(bytes: ByteArray, offset: Int, length: Int, id: String?) {
        // The lookup runs under the lock and the write outside it. A null id or a closed recording
        // drops the bytes.
        val writer = synchronized(writers) { id?.let { writers[it] } } ?: return
        // A failed write is ignored, so the chunk still reaches the stream.
        runCatching { writer.write(bytes, offset, length) }
    }

    // The close writes the whole Ogg file (about a second for 15 minutes). It runs under the lock, so
    // a stop() that finds the capture's own completion closing a file waits until the file is written.
    private fun closeWriter(id: String) {
        synchronized(writers) {
            val writer = writers.remove(id) ?: return
            runCatching { writer.close() }.onFailure { println("[CaptureSource] closing $id failed: ${it.message}") }
        }
    }
}
