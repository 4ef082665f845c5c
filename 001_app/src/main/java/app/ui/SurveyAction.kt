/*
 * User inputs handled by onAction; Submit does nothing until a source is selected.
 */
package app.ui

sealed class SurveyAction {
    data class SelectSource(val source: AcquisitionSource) : SurveyAction()
    data class DetailChanged(val text: String) : SurveyAction()
    data object Submit : SurveyAction()
    data object Skip : SurveyAction()
}
