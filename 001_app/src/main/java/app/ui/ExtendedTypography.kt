package app.ui

import androidx.compose.ui.text.TextStyle

/**
 * Extended typography carrying styles with no direct [androidx.compose.material3.Typography]
 * slot equivalent.
 */
data class ExtendedTypography(
    val timerDisplay: TextStyle,
    val appNameTitle: TextStyle,
    private val tokenCounter: TextStyle,
    val sectionTitle: TextStyle,
    private val smallLabel: TextStyle,
)
