/*
 * Three processing states: completed, error, and still processing.
 */
package app.ui

enum class ProcessingState {
    COMPLETED, ERROR, PROCESSING
}
