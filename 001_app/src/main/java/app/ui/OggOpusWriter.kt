package app.ui

import io.github.jaredmdobson.concentus.OpusApplication
import io.github.jaredmdobson.concentus.OpusEncoder
import java.io.File
import java.io.FileOutputStream
import org.gagravarr.opus.OpusAudioData
import org.gagravarr.opus.OpusFile
import org.gagravarr.opus.OpusInfo
import org.gagravarr.opus.OpusTags

/**
 * Writes 16 kHz mono s16le PCM to an Ogg/Opus file (`session_<id>_{mic,system}.ogg`), in 20 ms
 * Opus packets; [close] flushes the last partial frame and ends the stream.
 */
class OggOpusWriter(file: File, private val sampleRate: Int = 16_000) {
    /**
     * One 20 ms frame. At 16 kHz that is 16000 / 50 = 320 samples.
     */
    private val frameSize = sampleRate / 50
    private val encoder = OpusEncoder(sampleRate, 1, OpusApplication.OPUS_APPLICATION_VOIP)
    /**
     * The pre-skip is counted in 48 kHz samples, so the lookahead is scaled by 3 at 16 kHz.
     */
    private val preSkip = encoder.lookahead * (48_000 / sampleRate)
    private val out = FileOutputStream(file)
    private val ogg = OpusFile(
        out,
        OpusInfo().apply { setSampleRate(sampleRate.toLong()); numChannels = 1; this.preSkip = this@OggOpusWriter.preSkip },
        OpusTags(),
    )
    private val pending = ShortArray(frameSize)
    private var pendingCount = 0
    private var samplesWritten = 0L
    /**
     * Reused output buffer for one encoded packet. Each packet is copied out before it is written.
     */
    private val packet = ByteArray(4000)

    /** Appends [length] bytes of s16le PCM from [bytes] at [offset]. */
    @Synchronized
    fun write(bytes: ByteArray, offset: Int, length: Int) {
        var i = offset
        // end is the last byte index, so a trailing odd byte is not read as half a sample.
        val end = offset + length - 1
        while (i < end) {
            // Little-endian: the low byte is taken unsigned, and the high byte keeps its sign.
            pending[pendingCount++] = ((bytes[i].toInt() and 0xff) or (bytes[i + 1].toInt() shl 8)).toShort()
            i += 2
            if (pendingCount == frameSize) encodeFrame()
        }
    }

    private fun encodeFrame() {
        val n = encoder.encode(pending, 0, frameSize, packet, 0, packet.size)
        samplesWritten += frameSize
        val data = OpusAudioData(packet.copyOf(n))
        // Granule positions count 48 kHz samples, after the pre-skip.
        data.granulePosition = samplesWritten * (48_000 / sampleRate) + preSkip
        ogg.writeAudioData(data)
        pendingCount = 0
    }

    @Synchronized
    fun close() {
        if (pendingCount > 0) {
            // The partial last frame is padded with silence to a full frame before encoding.
            pending.fill(0, pendingCount)
            encodeFrame()
        }
        // The Ogg stream is ended before the underlying file stream is closed.
        ogg.close()
        out.close()
    }
}
