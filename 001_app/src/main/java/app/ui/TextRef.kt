package app.ui

import org.jetbrains.compose.resources.StringResource

/**
 * Pure-data description of a localized string, resolved against its
 * [StringResource] by the presentation layer.
 */
sealed class TextRef {
    data class ResourceRef(val key: StringResource) : TextRef()
    /**
     * isoDate stays an unformatted string; formatting happens where the resource is resolved.
     */
    data class DatedResourceRef(
        val resource: StringResource,
        val isoDate: String,
    ) : TextRef()
}
