package app.ui

import org.jetbrains.compose.resources.StringResource

/**
 * Dynamic carries ready text; Resource is a localized string looked up at display time.
 */
sealed interface ErrorMessage {
    data class Dynamic(val value: String)
        : ErrorMessage

    data class Resource(
        val res: StringResource,
    ) : ErrorMessage
}
