package app.ui

/**
 * The kind of runtime failure pre-flight diagnosed.
 *
 * - [VULKAN_MISSING]  The missing libraries mention `vulkan-1.dll`.
 * - [CRT_MISSING]     The missing libraries mention an MSVC runtime
 *   (`MSVCP` / `VCRUNTIME`).
 * - [GENERIC]         A load failure that matches neither category.
 * - [SNAP_AUDIO_RECORD_BLOCKED]  System audio recording is blocked;
 *   built by [fromRecordBlocked] with empty `missingLibraries` and
 *   null `exitStatus`.
 */
enum class PreflightWarningKind {
    VULKAN_MISSING,
    CRT_MISSING,
    GENERIC,
    /**
     * Unlike the other kinds, this one never comes from a load failure, so missingLibraries is
     * empty and exitStatus null.
     */
    SNAP_AUDIO_RECORD_BLOCKED,
}
