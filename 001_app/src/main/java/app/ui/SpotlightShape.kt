/*
 * Three outline kinds for a spotlight: RoundedRect, Circle or Pill.
 */
package app.ui

enum class SpotlightShape { RoundedRect, Circle, Pill }
