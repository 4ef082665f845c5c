package app.ui

import ai.garvozo.DeviceInfoDto
import ai.garvozo.SessionLocalTelemetryDto
import io.ktor.client.HttpClient
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.flow.first

/**
 * Telemetría de dispositivo: registra esta máquina en el backend y reporta la
 * metadata local (backend, gpu, tiempos) de cada sesión.
 */
class TelemetryClient(
    private val httpClient: HttpClient,
    private val settings: SettingsStore,
) {
    /**
     * Read once at construction, so a later change to the base URL needs a new client.
     */
    private val baseUrl = ApiConfig.baseUrl()

    /**
     * Honor del toggle `telemetryEnabled` — si el usuario lo apagó en
     * Settings, no registramos esta máquina en el backend (no enviamos
     * nombre/GPU/etc.). [getDeviceId] y [reportSessionLocalTelemetry] se
     * skip por la misma razón.
     */
    suspend fun registerDevice() {
        // Telemetry runs only while this setting is true; the flow's current value is read on
        // every call.
        if (!settings.telemetryEnabled.first()) {
            println("[Telemetry] disabled by user setting — skipping device register")
            return
        }
        // Any failure, network or collection, is logged and swallowed so telemetry never breaks
        // the caller.
        try {
            val info: DeviceInfoDto = DeviceInfoProvider.collect()
            httpClient.post("$baseUrl/telemetry/device") {
                contentType(ContentType.Application.Json)
                setBody(info)
            }
            println("[Telemetry] registered device ${info.deviceId} gpu=${info.gpuModel ?: "n/a"}")
        } catch (e: Throwable) {
            println("[Telemetry] registerDevice failed: ${e.message}")
        }
    }

    /**
     * Lee el deviceId local. Si el toggle `telemetryEnabled` está apagado,
     * o si la lectura falla, devolvemos null.
     */
    suspend fun getDeviceId(): String? {
        // Returns null both when disabled and when collection fails, so callers cannot tell the
        // two apart.
        if (!settings.telemetryEnabled.first()) return null
        return try {
            DeviceInfoProvider.collect().deviceId
        } catch (e: Throwable) {
            null
        }
    }

    suspend fun reportSessionLocalTelemetry(
        sessionId: String,
        dto: SessionLocalTelemetryDto,
    ) {
        // Same gate as registerDevice, checked before any request is built.
        if (!settings.telemetryEnabled.first()) {
            println("[Telemetry] disabled — skipping session telemetry for $sessionId")
            return
        }
        try {
            // PATCH on the session's local telemetry; sessionId goes into the path as given.
            httpClient.patch("$baseUrl/telemetry/sessions/$sessionId/local") {
                contentType(ContentType.Application.Json)
                setBody(dto)
            }
            // Logs only after the request returns without throwing.
            println("[Telemetry] session $sessionId backend=${dto.backend} gpu=${dto.gpu} vad=${dto.vadMs}ms whisper=${dto.whisperMs}ms diarize=${dto.diarizeMs}ms")
        } catch (e: Throwable) {
            println("[Telemetry] reportSessionLocalTelemetry failed: ${e.message}")
        }
    }
}
