/*
 * Shows a modal picker for choosing a start and end date within the last twelve months plus the
 * current month, and reports the result through callbacks. DateRangePickerDialog owns the two
 * selection states and the calendar state, then passes them unchanged through DialogSurface into
 * DialogContent. DialogContent shows the chosen dates, a vertically scrolling calendar and the
 * action buttons. Each tap in the calendar writes to the shared MutableStates, which recomposes
 * both the summary row and every DayCell. The caller sees nothing until Apply, Clear or Cancel
 * runs its callback.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.kizitonwose.calendar.compose.CalendarState
import com.kizitonwose.calendar.compose.VerticalCalendar
import com.kizitonwose.calendar.compose.rememberCalendarState
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.core.YearMonth
import com.kizitonwose.calendar.core.daysOfWeek
import com.kizitonwose.calendar.core.minusMonths
import java.time.DayOfWeek
import java.time.Month
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.datetime.LocalDate
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.common_apply
import garvozo.composeapp.generated.resources.common_cancel
import garvozo.composeapp.generated.resources.history_date_filter_clear
import garvozo.composeapp.generated.resources.history_date_filter_end
import garvozo.composeapp.generated.resources.history_date_filter_start
import garvozo.composeapp.generated.resources.history_date_filter_title
import org.jetbrains.compose.resources.stringResource

@Composable
fun DateRangePickerDialog(
    initialStartDate: LocalDate?,
    initialEndDate: LocalDate?,
    onApply: (LocalDate?, LocalDate?) -> Unit,
    onClear: () -> Unit,
    onCancel: () -> Unit,
) {
    // The selection lives only here until Apply is pressed. remember has no keys, so changes to
    // initialStartDate or initialEndDate after the first composition do not reset it.
    val selectedStartDate = remember { mutableStateOf(initialStartDate) }
    val selectedEndDate = remember { mutableStateOf(initialEndDate) }
    // The current month comes from the device clock through java.time and is converted to the
    // calendar library's YearMonth. It is remembered, so it stays fixed while the dialog is open.
    val currentMonth = remember { java.time.LocalDate.now().let { YearMonth(it.year, it.monthValue) } }
    // Together with endMonth = currentMonth, the calendar spans thirteen months: twelve earlier
    // months plus the current one. No future month can be scrolled to.
    val startMonth = remember { currentMonth.minusMonths(12) }
    // The same list feeds firstDayOfWeek below and the MonthHeader columns. Because both use its
    // order, the weekday labels line up with the grid columns.
    val daysOfWeek = remember { daysOfWeek() }
    val state = rememberCalendarState(
        startMonth = startMonth,
        endMonth = currentMonth,
        firstVisibleMonth = currentMonth,
        firstDayOfWeek = daysOfWeek.first(),
    )

    // Dismissing the dialog, by tapping outside it or pressing back, is handled as Cancel, so any
    // unapplied selection is dropped.
    Dialog(onDismissRequest = onCancel) {
        DialogSurface(
            selectedStartDate = selectedStartDate,
            selectedEndDate = selectedEndDate,
            state = state,
            daysOfWeek = daysOfWeek,
            initialStartDate = initialStartDate,
            initialEndDate = initialEndDate,
            onClear = onClear,
            onCancel = onCancel,
            onApply = onApply,
        )
    }
}

@Composable
private fun DialogSurface(
    selectedStartDate: MutableState<LocalDate?>,
    selectedEndDate: MutableState<LocalDate?>,
    state: CalendarState,
    daysOfWeek: List<DayOfWeek>,
    initialStartDate: LocalDate?,
    initialEndDate: LocalDate?,
    onClear: () -> Unit,
    onCancel: () -> Unit,
    onApply: (LocalDate?, LocalDate?) -> Unit,
) {
    // Gives the dialog its shape and elevated surface color, and hosts the content column.
    Surface(
        shape = MaterialTheme.shapes.extraLarge,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = Dimens.dialogElevation,
    ) {
        DialogContent(
            selectedStartDate = selectedStartDate,
            selectedEndDate = selectedEndDate,
            state = state,
            daysOfWeek = daysOfWeek,
            initialStartDate = initialStartDate,
            initialEndDate = initialEndDate,
            onClear = onClear,
            onCancel = onCancel,
            onApply = onApply,
        )
    }
}

@Composable
private fun DialogContent(
    selectedStartDate: MutableState<LocalDate?>,
    selectedEndDate: MutableState<LocalDate?>,
    state: CalendarState,
    daysOfWeek: List<DayOfWeek>,
    initialStartDate: LocalDate?,
    initialEndDate: LocalDate?,
    onClear: () -> Unit,
    onCancel: () -> Unit,
    onApply: (LocalDate?, LocalDate?) -> Unit,
) {
    // The fixed 360dp width gives the seven day cells, which use a square aspect ratio, a
    // predictable size.
    Column(
        modifier = Modifier
            .width(360.dp)
            .padding(Dimens.contentPadding)
    ) {
        Text(
            text = stringResource(Res.string.history_date_filter_title),
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.padding(bottom = Dimens.contentPadding),
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = Dimens.itemSpacing),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Column {
                Text(
                    text = stringResource(Res.string.history_date_filter_start),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // kotlinx LocalDate.toString gives the ISO year-month-day form. An em dash stands
                // in while no date is chosen.
                Text(
                    text = selectedStartDate.value?.toString() ?: "—",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Column(
                horizontalAlignment = Alignment.End,
            ) {
                Text(
                    text = stringResource(Res.string.history_date_filter_end),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = selectedEndDate.value?.toString() ?: "—",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        HorizontalDivider(modifier = Modifier.padding(bottom = Dimens.itemSpacing))

        // VerticalCalendar is a lazy scrolling list. It needs a bounded height here, because an
        // infinite height constraint from the surrounding Column would fail at layout.
        Box(
            modifier = Modifier.height(360.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            VerticalCalendar(
                state = state,
                dayContent = { day ->
                    // Starts a new range unless only the start is set and the tapped day is not before it.
                    val onDaySelected = remember {
                        { selectedDay: CalendarDay ->
                            if (selectedDay.position == DayPosition.MonthDate) {
                                // Only days inside the displayed month reach this branch. Leading
                                // and trailing days from adjacent months are ignored, and DayCell
                                // also leaves them unclickable.
                                val date = selectedDay.date
                                val startDate = selectedStartDate.value
                                // Trace: with no start, tapping day 10 sets start 10. Tapping day
                                // 15 then sets end 15. Tapping day 5 before choosing an end
                                // instead moves the start to 5. Tapping the start day again makes
                                // a one-day range where start equals end.
                                when {
                                    startDate == null -> {
                                        selectedStartDate.value = date
                                        selectedEndDate.value = null
                                    }
                                    selectedEndDate.value == null -> {
                                        // The comparison is inclusive, so picking the start day
                                        // itself as the end is allowed.
                                        if (date >= startDate) {
                                            selectedEndDate.value = date
                                        } else {
                                            selectedStartDate.value = date
                                            selectedEndDate.value = null
                                        }
                                    }
                                    else -> {
                                        selectedStartDate.value = date
                                        selectedEndDate.value = null
                                    }
                                }
                            }
                        }
                    }

                    DayCell(day, selectedStartDate.value, selectedEndDate.value, onDaySelected)
                },
                monthHeader = { month ->
                    MonthHeader(month.yearMonth, daysOfWeek)
                },
            )
        }

        // Clear, Cancel and Apply are laid out right-aligned.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Dimens.contentPadding),
            horizontalArrangement = Arrangement.End,
        ) {
            // Clear appears only when the caller opened the dialog with both dates set. An
            // incoming range with just one date shows no Clear button.
            if (initialStartDate != null && initialEndDate != null) {
                TextButton(onClick = onClear) {
                    Text(stringResource(Res.string.history_date_filter_clear))
                }
            }
            TextButton(onClick = onCancel) {
                Text(stringResource(Res.string.common_cancel))
            }
            // Apply needs only a start date. An open-ended selection is passed as onApply(start,
            // null).
            TextButton(
                onClick = { onApply(selectedStartDate.value, selectedEndDate.value) },
                enabled = selectedStartDate.value != null,
            ) {
                Text(stringResource(Res.string.common_apply))
            }
        }
    }
}

@Composable
private fun MonthHeader(yearMonth: YearMonth, daysOfWeek: List<DayOfWeek>) {
    Column(modifier = Modifier.padding(vertical = Dimens.itemSpacing)) {
        // yearMonth.month is an enum whose ordinal starts at 0, so adding 1 gives java.time's 1–12
        // month number. For example, ordinal 0 becomes Month.of(1), which is January. The name is
        // localized with the default Locale.
        Text(
            text = "${Month.of(yearMonth.month.ordinal + 1).getDisplayName(TextStyle.FULL, Locale.getDefault())} ${yearMonth.year}",
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(horizontal = Dimens.itemSpacing, vertical = Dimens.tightPadding),
        )
        Row(modifier = Modifier.fillMaxWidth()) {
            // Each label gets equal weight, so the seven columns share the width evenly in the
            // same order as the day grid.
            for (dayOfWeek in daysOfWeek) {
                Text(
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    text = dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault()),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Draws one grid square. An optional translucent band links range days, and a 36dp circle sits
 * inside it, filled in for the start and end days.
 */
@Composable
private fun DayCell(
    day: CalendarDay,
    startDate: LocalDate?,
    endDate: LocalDate?,
    onClick: (CalendarDay) -> Unit,
) {
    val date = day.date
    val isCurrentMonth = day.position == DayPosition.MonthDate
    val isStart = date == startDate
    val isEnd = date == endDate
    // Both ends are excluded here, so only days strictly between start and end are marked as in
    // range. The endpoints are handled by isStart and isEnd.
    val isInRange = startDate != null && endDate != null && date > startDate && date < endDate

    val backgroundColor = when {
        isStart || isEnd -> MaterialTheme.colorScheme.primary
        isInRange -> MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
        else -> MaterialTheme.colorScheme.surface
    }

    // Days from adjacent months are dimmed to 30% alpha before any other check. The start and end
    // use onPrimary so the text stays readable on the primary fill.
    val color = when {
        !isCurrentMonth -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
        isStart || isEnd -> MaterialTheme.colorScheme.onPrimary
        else -> MaterialTheme.colorScheme.onSurface
    }

    val shape = when {
        isStart && isEnd -> CircleShape
        isStart -> RoundedCornerShape(topStart = 50.dp, bottomStart = 50.dp)
        isEnd -> RoundedCornerShape(topEnd = 50.dp, bottomEnd = 50.dp)
        else -> RoundedCornerShape(0.dp)
    }

    // Draws the light band behind the circle. Middle days get a full square band. The start day's
    // band is rounded on its start side and the end day's band on its end side, so the band looks
    // capped at both ends and runs toward the other endpoint. Start and end follow layout
    // direction.
    val rangeModifier = when {
        isInRange -> Modifier.background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f))
        isStart && endDate != null -> Modifier.background(
            MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
            shape = RoundedCornerShape(topStart = 50.dp, bottomStart = 50.dp),
        )
        isEnd && startDate != null -> Modifier.background(
            MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
            shape = RoundedCornerShape(topEnd = 50.dp, bottomEnd = 50.dp),
        )
        else -> Modifier
    }

    // Keying on onClick and day reuses the same lambda until either changes, which avoids building
    // a new click handler on every recomposition.
    val handleClick = remember(onClick, day) { { onClick(day) } }

    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .then(rangeModifier),
        contentAlignment = Alignment.Center,
    ) {
        // Clipping to a circle before clickable keeps the touch ripple round. Only days in the
        // displayed month get clickable, matching the position check in the selection handler.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .then(
                    if (isStart || isEnd) Modifier.background(MaterialTheme.colorScheme.primary, CircleShape)
                    else Modifier
                )
                .then(
                    if (isCurrentMonth) Modifier.clickable(onClick = handleClick)
                    else Modifier
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = date.day.toString(),
                color = color,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
