/*
 * Holds the icon, title and subtitle for one card.
 */
package app.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class InfoCardData(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
)
