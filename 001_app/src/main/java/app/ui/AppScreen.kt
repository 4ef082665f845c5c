/*
 * Enumerates the five top-level screens the app's UI can be in.
 */
package app.ui

enum class AppScreen { SPLASH, ONBOARDING, MODEL_SELECTION, AUTH, MAIN_APP }
