package app.ui

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Dynamic carries ready text; Resource is a localized string looked up at display time.
 * Callers also name them DynamicMessage / Text and ResourceMessage.
 */
sealed interface ErrorMessage {
    data class Dynamic(val value: String)
        : ErrorMessage

    data class Resource(
        val res: StringResource,
    ) : ErrorMessage

    typealias DynamicMessage = Dynamic
    typealias Text = Dynamic
    typealias ResourceMessage = Resource
}

/** The text of a message: the ready string, or the localized resource. */
@Composable
fun ErrorMessage.resolve(): String = when (this) {
    is ErrorMessage.Dynamic -> value
    is ErrorMessage.Resource -> stringResource(res)
}
