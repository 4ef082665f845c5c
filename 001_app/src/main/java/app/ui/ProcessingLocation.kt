/*
 * Where transcription runs: locally on the device or in the cloud.
 */
package app.ui

enum class ProcessingLocation { Local, Cloud }
