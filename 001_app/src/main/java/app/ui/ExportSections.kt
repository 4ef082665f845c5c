package app.ui

// ==================== Export Sections ====================
data class ExportSections(
    val summary: Boolean = true,
    val topics: Boolean = true,
    val analysis: Boolean = true,
    val keywords: Boolean = true,
    val timeline: Boolean = true,
    val transcript: Boolean = true
)
