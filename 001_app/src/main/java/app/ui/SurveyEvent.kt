package app.ui

/**
 * Events emitted by the ViewModel for one-shot UI side effects.
 */
sealed class SurveyEvent {
    /** Emitted when the user has completed the survey (or opted to skip). */
    data object Done : SurveyEvent()
}
