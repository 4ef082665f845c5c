// Stand-in (stubs/) for the calendar library com.kizitonwose.calendar, which Maven Central does not
// serve: only the compose members DateRangePickerDialog.kt uses — a state holding the month range
// and the scroll position, and a vertically scrolling list of month grids whose day cells the
// caller draws. Written from that caller.
package com.kizitonwose.calendar.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.CalendarMonth
import com.kizitonwose.calendar.core.YearMonth
import com.kizitonwose.calendar.core.monthGrid
import com.kizitonwose.calendar.core.plusMonths
import java.time.DayOfWeek

class CalendarState(
    val startMonth: YearMonth,
    val endMonth: YearMonth,
    val firstDayOfWeek: DayOfWeek,
    firstVisibleMonth: YearMonth,
) {
    val monthCount: Int = indexOf(endMonth) + 1
    val listState = LazyListState(firstVisibleItemIndex = indexOf(firstVisibleMonth).coerceIn(0, maxOf(monthCount - 1, 0)))

    private fun indexOf(month: YearMonth): Int =
        (month.year * 12 + month.month.ordinal) - (startMonth.year * 12 + startMonth.month.ordinal)

    fun monthAt(index: Int): CalendarMonth = monthGrid(startMonth.plusMonths(index), firstDayOfWeek)
}

/**
 * Unlike the library, whose rememberCalendarState keeps the state with rememberSaveable and also
 * rebuilds it when firstVisibleMonth changes, this one uses plain remember keyed on the other
 * three arguments. A new firstVisibleMonth is therefore ignored, and the scroll position is not
 * restored after the state is recreated.
 */
@Composable
fun rememberCalendarState(
    startMonth: YearMonth,
    endMonth: YearMonth,
    firstVisibleMonth: YearMonth,
    firstDayOfWeek: DayOfWeek,
): CalendarState = remember(startMonth, endMonth, firstDayOfWeek) {
    CalendarState(startMonth, endMonth, firstDayOfWeek, firstVisibleMonth)
}

@Composable
fun VerticalCalendar(
    state: CalendarState,
    dayContent: @Composable (CalendarDay) -> Unit,
    monthHeader: @Composable (CalendarMonth) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier = modifier, state = state.listState) {
        items(state.monthCount) { index ->
            val month = remember(state, index) { state.monthAt(index) }
            Column(modifier = Modifier.fillMaxWidth()) {
                monthHeader(month)
                for (week in month.weekDays) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        for (day in week) {
                            Box(modifier = Modifier.weight(1f)) { dayContent(day) }
                        }
                    }
                }
            }
        }
    }
}
