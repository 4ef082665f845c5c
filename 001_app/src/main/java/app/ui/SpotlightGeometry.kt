/*
 * Target rectangle and corner radius that spotlight animations drive toward.
 */
package app.ui

import androidx.compose.ui.geometry.Rect

data class SpotlightGeometry(val rect: Rect, val cornerRadius: Float)
