/*
 * Lists three audio source options as enum constants: System, Mic and Both.
 */
package app.ui

enum class AudioSource { System, Mic, Both }
