/*
 * Lists the tool categories, each tied to the localized string resource used as its label.
 */
package app.ui

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.ai_tools_category_dev
import garvozo.composeapp.generated.resources.ai_tools_category_general
import garvozo.composeapp.generated.resources.ai_tools_category_mgmt
import org.jetbrains.compose.resources.StringResource

/**
 * Reordering constants changes the order values() and entries return them in.
 */
enum class ToolCategory(val label: StringResource) {
    GENERAL(Res.string.ai_tools_category_general),
    SOFTWARE_DEVELOPMENT(Res.string.ai_tools_category_dev),
    MANAGEMENT(Res.string.ai_tools_category_mgmt),
}
