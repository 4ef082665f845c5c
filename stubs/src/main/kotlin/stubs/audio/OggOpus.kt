// Stand-in support (stubs/): reads the Ogg/Opus recordings the app writes (`session_<id>_*.ogg`)
// for the engine stand-in, with the served libraries the app writes them with: vorbis-java-core
// for the Ogg packets, concentus for the Opus decoding. Channels are averaged to 16 kHz mono;
// the header's pre-skip is dropped and the stream is cut at its last granule position.
package stubs.audio

import io.github.jaredmdobson.concentus.OpusDecoder
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.gagravarr.ogg.OggFile

/** Reads [file] as 16 kHz mono 16-bit samples: Ogg/Opus when it starts with `OggS`, else WAV. */
fun readAudioMono16k(file: File): ShortArray {
    val magic = file.inputStream().use { it.readNBytes(4) }.decodeToString()
    return if (magic == "OggS") readOggOpusMono16k(file) else readWavMono16k(file)
}

/** Reads an Ogg/Opus [file] as 16 kHz mono 16-bit samples. */
fun readOggOpusMono16k(file: File): ShortArray = file.inputStream().buffered().use { input ->
    val reader = OggFile(input).packetReader
    val head = reader.nextPacket?.data
    if (head == null || head.size < 19 || head.copyOf(8).decodeToString() != "OpusHead") {
        throw UnsupportedAudioException("not an Ogg/Opus file: ${file.name}")
    }
    val channels = head[9].toInt() and 0xFF
    if (channels !in 1..2) throw UnsupportedAudioException("unsupported Opus channel count $channels: ${file.name}")
    // Pre-skip and granule positions count 48 kHz samples.
    val preSkip = (ByteBuffer.wrap(head, 10, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF) / 3
    val decoder = OpusDecoder(SAMPLE_RATE, channels)
    val frame = ShortArray(SAMPLE_RATE * 120 / 1000 * channels)
    var out = ShortArray(SAMPLE_RATE * channels)
    var count = 0
    var lastGranule = -1L
    reader.nextPacket // OpusTags
    while (true) {
        val packet = reader.nextPacket ?: break
        if (packet.granulePosition > 0) lastGranule = packet.granulePosition
        val n = decoder.decode(packet.data, 0, packet.data.size, frame, 0, frame.size / channels, false) * channels
        if (count + n > out.size) out = out.copyOf(maxOf(out.size * 2, count + n))
        System.arraycopy(frame, 0, out, count, n)
        count += n
    }
    val end = if (lastGranule >= 0) minOf(count / channels, (lastGranule / 3).toInt()) else count / channels
    ShortArray((end - preSkip).coerceAtLeast(0)) { i ->
        val f = (i + preSkip) * channels
        if (channels == 1) out[f] else ((out[f] + out[f + 1]) / 2).toShort()
    }
}
