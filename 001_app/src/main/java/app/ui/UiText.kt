/*
 * UI text given either as a Compose string resource or as a literal string.
 */
package app.ui

import org.jetbrains.compose.resources.StringResource

sealed interface UiText {
    data class ResourceText(val value: StringResource) : UiText
    data class PlainText(val value: String) : UiText
}
