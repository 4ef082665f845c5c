package ai.garvozo

import kotlinx.serialization.Serializable

/**
 * Body of POST /telemetry/device. The GPU fields are null when no card was found.
 */
@Serializable
data class DeviceInfoDto(
    val deviceId: String,
    val osVersion: String,
    val osArch: String,
    val cpuModel: String,
    val cpuCores: Int,
    val memoryGb: Int,
    val gpuVendor: String? = null,
    val gpuModel: String? = null,
    val gpuMemoryMb: Int? = null,
    val clientVersion: String,
)

/** Body of PATCH /telemetry/sessions/{id}/local: which backend ran and the stage times. */
@Serializable
data class SessionLocalTelemetryDto(
    val backend: String,
    val gpu: Boolean,
    val vadMs: Long,
    val whisperMs: Long,
    val diarizeMs: Long,
)
