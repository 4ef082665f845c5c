/*
 * Lists four severity levels that UI code can choose between.
 */
package app.ui

enum class Severity { Error, Info, Warning, Default }
