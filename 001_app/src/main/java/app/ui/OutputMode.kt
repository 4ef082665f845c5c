/*
 * Whether a recording yields a plain transcription or a summary.
 */
package app.ui

enum class OutputMode { TRANSCRIPTION, SUMMARY }
