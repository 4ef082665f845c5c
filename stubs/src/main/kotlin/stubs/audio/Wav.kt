// Stand-in support (stubs/): reads and writes the WAV files the engine stand-in and the capture
// stand-in work on. PCM 8/16/24/32-bit or 32-bit float in, any rate and channel count, turned into
// 16 kHz mono 16-bit samples (channels averaged, rate changed by linear interpolation).
package stubs.audio

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

const val SAMPLE_RATE = 16_000

class UnsupportedAudioException(message: String) : Exception(message)

/** Reads [file] as 16 kHz mono 16-bit samples. */
fun readWavMono16k(file: File): ShortArray {
    val buf = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
    if (buf.remaining() < 12 || tag(buf, 0) != "RIFF" || tag(buf, 8) != "WAVE") {
        throw UnsupportedAudioException("not a RIFF/WAVE file: ${file.name}")
    }
    var pos = 12
    var format = -1
    var channels = 0
    var rate = 0
    var bits = 0
    var data: ByteBuffer? = null
    while (pos + 8 <= buf.limit()) {
        val id = tag(buf, pos)
        val size = buf.getInt(pos + 4)
        val body = pos + 8
        val end = minOf(buf.limit().toLong(), body.toLong() + (size.toLong() and 0xFFFFFFFFL)).toInt()
        when (id) {
            "fmt " -> {
                format = buf.getShort(body).toInt() and 0xFFFF
                channels = buf.getShort(body + 2).toInt()
                rate = buf.getInt(body + 4)
                bits = buf.getShort(body + 14).toInt()
                // WAVE_FORMAT_EXTENSIBLE carries the real format in the sub-format GUID.
                if (format == 0xFFFE && size >= 26) format = buf.getShort(body + 24).toInt() and 0xFFFF
            }
            "data" -> data = buf.duplicate().order(ByteOrder.LITTLE_ENDIAN).position(body).limit(end).slice().order(ByteOrder.LITTLE_ENDIAN)
        }
        pos = body + size + (size and 1)
        if (size < 0) break
    }
    val pcm = data ?: throw UnsupportedAudioException("no data chunk: ${file.name}")
    if (channels <= 0 || rate <= 0) throw UnsupportedAudioException("no fmt chunk: ${file.name}")
    val bytesPerSample = bits / 8
    val readSample: (Int) -> Float = when {
        format == 1 && bits == 8 -> { i -> ((pcm.get(i).toInt() and 0xFF) - 128) / 128f }
        format == 1 && bits == 16 -> { i -> pcm.getShort(i) / 32768f }
        format == 1 && bits == 24 -> { i ->
            val v = (pcm.get(i).toInt() and 0xFF) or ((pcm.get(i + 1).toInt() and 0xFF) shl 8) or (pcm.get(i + 2).toInt() shl 16)
            v / 8388608f
        }
        format == 1 && bits == 32 -> { i -> pcm.getInt(i) / 2147483648f }
        format == 3 && bits == 32 -> { i -> pcm.getFloat(i) }
        else -> throw UnsupportedAudioException("unsupported WAV encoding (format $format, $bits bits): ${file.name}")
    }
    val frames = pcm.limit() / (bytesPerSample * channels)
    val mono = FloatArray(frames) { f ->
        var sum = 0f
        for (c in 0 until channels) sum += readSample((f * channels + c) * bytesPerSample)
        sum / channels
    }
    return toShorts(resample(mono, rate, SAMPLE_RATE))
}

/** Writes 16 kHz mono 16-bit [samples] to [file]. */
fun writeWavMono16k(file: File, samples: ShortArray) {
    val dataSize = samples.size * 2
    val buf = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN)
    buf.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
    buf.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
    buf.put("data".toByteArray()).putInt(dataSize)
    for (s in samples) buf.putShort(s)
    file.writeBytes(buf.array())
}

private fun tag(buf: ByteBuffer, at: Int): String = String(ByteArray(4) { buf.get(at + it) }, Charsets.US_ASCII)

private fun resample(input: FloatArray, from: Int, to: Int): FloatArray {
    if (from == to || input.isEmpty()) return input
    val outLen = (input.size.toLong() * to / from).toInt()
    return FloatArray(outLen) { i ->
        val x = i.toDouble() * from / to
        val i0 = x.toInt().coerceAtMost(input.size - 1)
        val i1 = (i0 + 1).coerceAtMost(input.size - 1)
        val t = (x - i0).toFloat()
        input[i0] * (1 - t) + input[i1] * t
    }
}

private fun toShorts(input: FloatArray): ShortArray =
    ShortArray(input.size) { (input[it] * 32767f).coerceIn(-32768f, 32767f).toInt().toShort() }
