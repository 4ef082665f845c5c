/*
 * Lists the screen's playback phases; declaration order fixes each constant's ordinal.
 */
package app.ui

internal enum class PlaybackState { Idle, Playing, Result }
