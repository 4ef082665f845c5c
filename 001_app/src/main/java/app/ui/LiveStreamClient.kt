package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.net.StartFrame

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.client.request.header
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import io.ktor.websocket.readText

import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json

/**
 * Streams captured audio to the capture server over a WebSocket and parses the server's
 * JSON events (`transcript`, auto-finalize, `keyword`, `error`).
 */
object LiveStreamClient {
  private val client: HttpClient = HttpClient(OkHttp) {
    install(WebSockets)
  }

  /** Handle returned by [start] for sending audio and stopping the session. */
  data class Streamer(
    /** The coroutine running the WebSocket session. */
    val job: Job,
    /** Send the first `length` bytes of the buffer (PCM s16le) as a binary frame. */
    val send: suspend (ByteArray, Int) -> Unit,
    /** Send a raw text frame. */
    val sendText: suspend (String) -> Unit,
    /** Send the stop frame (with `durationSeconds` when non-null), close the socket and cancel the job. */
    val stop: suspend (Long?) -> Unit,
  )

  /**
   * Opens a WebSocket session against [CaptureUrls.captureBase] and returns the handle in one call.
   *
   * The session is established asynchronously inside the returned job; sends made before the
   * Start frame has been delivered wait until it has been sent.
   *
   * @param scope           Coroutine scope that owns the streaming job.
   * @param source          Sent on the Start frame and reported with the uplink-saturation event.
   * @param onTranscript    Callback for `transcript` events; the boolean is the final flag (null to ignore).
   * @param onAutoFinalized Callback for an auto-finalize event — `(noteId, durationMs)` (null to ignore).
   * @param onKeyword       Callback for `keyword` events; receives the matched phrase and the transcript context
   *   (null to ignore).
   * @param onError         Callback for `error` events, connection failures and closes.
   * @param token           When non-null, added as an `Authorization: Bearer` header on the WebSocket
   *   upgrade request.
   */
  fun start(
    scope: CoroutineScope,
    source: String,
    sampleRate: Int,
    channels: Int,
    // Client-side session id; a random UUID is used when null.
    sessionId: String? = null,
    keywords: List<String>? = null,
    onKeyword: ((phrase: String, transcriptContext: String) -> Unit)? = null,
    // Speaker identification and vendor selection, forwarded as-is on the Start frame.
    speakerIdentification: Boolean? = null,
    vendor: String? = null,
    // Audio cleaning flags; each sent only when on.
    denoise: Boolean = false,
    removeClipping: Boolean = false,
    // Prompt forwarded on the Start frame when not blank.
    asrPrompt: String? = null,
    token: String? = null,
    onError: (String) -> Unit = {},
    onTranscript: ((List<TranscriptSegmentDto>, Boolean) -> Unit)? = null,
    onAutoFinalized: ((noteId: String, durationMs: Long) -> Unit)? = null,
    // Capture-time epoch ms; the current time is used when null.
    captureTimeMs: Long? = null,
    // Optional hints, sent only when not blank.
    contextHint: String? = null,
    namesHint: String? = null,
    // Sent only when on.
    pipelineEnabled: Boolean = false,
  ): Streamer {
    // Completed once the socket is open, and once the Start frame has been sent.
    val sessionReady = CompletableDeferred<WebSocketSession>()
    val startSent = CompletableDeferred<Unit>()
    // Bytes sent this session and whether stop() was called; used to detect a saturated
    // uplink when the socket closes.
    val sessionBytesSent = AtomicLong(0L)
    val stoppedInBand = AtomicBoolean(false)

    // The job never rethrows: connection failures complete sessionReady exceptionally so pending
    // send/sendText/stop awaits fail instead of hanging, and every other error is reported through
    // onError.
    val job: Job = scope.launch {
      val effectiveSessionId = sessionId ?: UUID.randomUUID().toString()
      val url = CaptureUrls.captureBase
      val session = try {
        client.webSocketSession(url) {
          // Attach the Authorization header only when a token is present.
          if (token != null) {
            header("Authorization", "Bearer $token")
          }
        }
      } catch (e: Throwable) {
        // Must happen before onError so a callback that inspects the handle sees the failure;
        // startSent is never completed on this path, but send awaits sessionReady first and so
        // throws rather than waiting.
        sessionReady.completeExceptionally(e)
        try {
          onError(e.message ?: "WebSocket connection failed")
        } catch (t: Throwable) {
          // ignore callback errors
        }
        return@launch
      }
      sessionReady.complete(session)
      try {
        // Build the Start frame from the caller-supplied parameters.
        val filteredKeywords = keywords?.filter { it.isNotBlank() }?.takeUnless { it.isEmpty() }
        val startFrame = StartFrame(
          sessionId = effectiveSessionId,
          source = source,
          encoding = "pcm_s16le",
          sampleRate = sampleRate,
          channels = channels,
          keywords = filteredKeywords,
          speakerIdentification = speakerIdentification,
          vendor = vendor,
          denoise = if (denoise) true else null,
          removeClipping = if (removeClipping) true else null,
          pipelineEnabled = if (pipelineEnabled) true else null,
          hint = asrPrompt?.takeIf { it.isNotBlank() },
          contextHint = contextHint?.takeIf { it.isNotBlank() },
          namesHint = namesHint?.takeIf { it.isNotBlank() },
          captureTimeMs = captureTimeMs ?: System.currentTimeMillis(),
        )
        // Defaults are encoded; null fields are omitted from the JSON output.
        val json = Json {
          encodeDefaults = true
          explicitNulls = false
        }
        val startText = json.encodeToString(StartFrame.serializer(), startFrame)
        session.send(Frame.Text(startText))
        // Releases send and sendText; any frame they send is therefore always after the Start
        // frame on the wire, which the server needs to know the encoding and rate.
        startSent.complete(Unit)

        // Receive loop: every text frame is offered to each parser in turn.
        while (true) {
          // Throws ClosedReceiveChannelException when the socket ends without a Close frame; the
          // catch below treats that as a normal end.
          val frame = session.incoming.receive()
          if (frame is Frame.Text) {
            val raw = frame.readText()
            // The parsers are not exclusive: one text frame may fire several callbacks, in this
            // order, and a frame no parser recognises is dropped silently.
            val transcript = EventParser.parseTranscript(raw)
            if (transcript != null) {
              onTranscript?.invoke(transcript.segments, transcript.isFinal)
            }

            val autoFinalized = EventParser.parseAutoFinalized(raw)
            if (autoFinalized != null) {
              onAutoFinalized?.invoke(autoFinalized.noteId, autoFinalized.durationMs)
            }

            val keywordEvent = EventParser.parseKeyword(raw)
            if (keywordEvent != null) {
              onKeyword?.invoke(keywordEvent.first, keywordEvent.second)
            }

            val errorMsg = EventParser.parseError(raw)
            if (errorMsg != null) {
              // Unlike the other callbacks, onError is not guarded here, so if it throws the loop
              // ends and the catch below reports that exception through onError again.
              onError(errorMsg)
            }
          } else if (frame is Frame.Close) {
            onError("WebSocket closed")
            break
          }
        }
      } catch (e: Throwable) {
        // Cancellation and a closed channel are normal shutdown; surface other errors.
        if (e !is CancellationException && e !is ClosedReceiveChannelException) {
          try {
            onError(e.message ?: "WebSocket error")
          } catch (t: Throwable) {
            // ignore callback errors
          }
        }
      } finally {
        // Pending sends fail rather than wait when the Start frame never went out; this has no
        // effect once it has been sent.
        startSent.completeExceptionally(IllegalStateException("Start frame was not sent"))
        // closeReason is read only if already completed, so the finally block never suspends
        // waiting for it; any failure reading it yields a null code.
        val closeCode = runCatching {
          if (session.closeReason.isCompleted) session.closeReason.getCompleted()?.code else null
        }.getOrNull()

        // stoppedInBand keeps a close that follows our own stop() from being reported as
        // saturation.
        if (EventParser.shouldReportSaturation(closeCode, stoppedInBand.get())) {
          val bytes = sessionBytesSent.get()
          println("[WsClient] uplink saturated — closed 1001 after ${bytes}B sent")
          try {
            Telemetry.dispatchEvent(
              "capture_uplink_saturated",
              mapOf("bytes_sent" to bytes, "source" to source),
            )
          } catch (t: Throwable) {
            // Telemetry must never break the close path.
          }
          try {
            onError("WebSocket closed: upload could not keep up")
          } catch (t: Throwable) {
            // Callback threw — ignore to avoid masking the close.
          }
        }
        // Runs on every exit path after the socket opened, including cancellation from stop().
        session.close()
      }
    }

    return Streamer(
      job = job,
      send = { buffer, length ->
        val session = sessionReady.await()
        startSent.await()
        val bytes = if (length == buffer.size) buffer else buffer.copyOf(length)
        sessionBytesSent.addAndGet(bytes.size.toLong())
        session.send(Frame.Binary(fin = true, data = bytes))
      },
      sendText = { text ->
        val session = sessionReady.await()
        startSent.await()
        session.send(Frame.Text(text))
      },
      stop = { finalDurationS ->
        stoppedInBand.set(true)
        try {
          // Each wait is capped at 3 s so stop() cannot hang on a socket that never opened; if it
          // did not open, nothing is sent and only the job is cancelled.
          val session = withTimeoutOrNull(3000L) { sessionReady.await() }
          if (session != null) {
            // The stop frame is sent even if this wait times out, so it may then precede the Start
            // frame.
            withTimeoutOrNull(3000L) { startSent.await() }
            // durationSeconds is inserted as a bare JSON number, e.g. 42 gives
            // {"type":"stop","durationSeconds":42}.
            val text = if (finalDurationS != null) {
              """{"type":"stop","durationSeconds":$finalDurationS}"""
            } else {
              """{"type":"stop"}"""
            }
            session.send(Frame.Text(text))
            session.close()
          }
        } catch (t: Throwable) {
          // Stopping is best effort; the job is cancelled either way.
        }
        job.cancel()
      },
    )
  }
}
