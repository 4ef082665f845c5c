package app.ui

// ==================== Export Format ====================
enum class ExportFormat { PDF, MARKDOWN }
