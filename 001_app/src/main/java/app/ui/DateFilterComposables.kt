/*
 * Holds reusable composable lambdas: three put a localized label from stringResource into a
 * RowScope button content slot, and two show DateRangePickerDialog with callbacks that ignore
 * their input. Because every callback is empty, applying, clearing or cancelling in these dialogs
 * changes no state.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDate
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_cancel
import garvozo.composeapp.generated.resources.history_clear_date_filter
import garvozo.composeapp.generated.resources.history_date_filter_apply
import org.jetbrains.compose.resources.stringResource

/**
 * Composable content lambdas for the date filter dialog's buttons,
 * plus dialog content with an empty and with a preset date range.
 */
val clearTextLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.history_clear_date_filter))
}

val cancelTextLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.action_cancel))
}

val applyTextLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.history_date_filter_apply))
}

/**
 * Both initial dates are null, so the dialog opens with no range preselected.
 */
val dateFilterContentLambda: @Composable () -> Unit = {
    DateRangePickerDialog(initialStartDate = null, initialEndDate = null, onApply = { _, _ -> }, onClear = {}, onCancel = {})
}

/**
 * The preset start comes ten days before the end, so the dialog opens with that span already
 * selected.
 */
val dateFilterPreviewLambda: @Composable () -> Unit = {
    DateRangePickerDialog(
        initialStartDate = LocalDate(2026, 4, 10),
        initialEndDate = LocalDate(2026, 4, 20),
        onApply = { _, _ -> },
        onClear = {},
        onCancel = {}
    )
}
