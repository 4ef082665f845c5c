/*
 * Bundles a template's type, category, localized name and description, and icon text.
 */
package app.ui

import org.jetbrains.compose.resources.StringResource

data class DocumentTemplate(
    val type: String,
    val category: ToolCategory,
    val nameRes: StringResource,
    val descriptionRes: StringResource,
    val iconText: String,
)
