// Stand-in (stubs/) for the calendar library com.kizitonwose.calendar, which Maven Central does not
// serve: only the core members DateRangePickerDialog.kt uses — a year-month, the days of one month
// laid out in whole weeks, and the locale's week order. Written from that caller.
package com.kizitonwose.calendar.core

import java.time.DayOfWeek
import java.time.Month
import java.time.temporal.WeekFields
import java.util.Locale
import kotlinx.datetime.LocalDate

data class YearMonth(val year: Int, val month: Month) {
    constructor(year: Int, month: Int) : this(year, Month.of(month))
}

fun YearMonth.plusMonths(months: Int): YearMonth {
    val index = year * 12 + month.ordinal + months
    return YearMonth(Math.floorDiv(index, 12), Month.of(Math.floorMod(index, 12) + 1))
}

fun YearMonth.minusMonths(months: Int): YearMonth = plusMonths(-months)

/** Where a day of a month grid lies: before the month, in it, or after it. */
enum class DayPosition { InDate, MonthDate, OutDate }

data class CalendarDay(val date: LocalDate, val position: DayPosition)

/** One month as whole weeks starting on the given day; days of the neighbouring months fill the edges. */
data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>)

/** The seven days of the week starting with [firstDayOfWeek] (the locale's first day by default). */
fun daysOfWeek(firstDayOfWeek: DayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek): List<DayOfWeek> =
    (0 until 7).map { firstDayOfWeek.plus(it.toLong()) }

fun monthGrid(yearMonth: YearMonth, firstDayOfWeek: DayOfWeek): CalendarMonth {
    val first = java.time.LocalDate.of(yearMonth.year, yearMonth.month, 1)
    val lead = Math.floorMod(first.dayOfWeek.value - firstDayOfWeek.value, 7)
    val cells = lead + first.lengthOfMonth()
    val total = (cells + 6) / 7 * 7
    val days = (0 until total).map { i ->
        val d = first.plusDays((i - lead).toLong())
        val position = when {
            i < lead -> DayPosition.InDate
            i >= cells -> DayPosition.OutDate
            else -> DayPosition.MonthDate
        }
        CalendarDay(LocalDate(d.year, d.monthValue, d.dayOfMonth), position)
    }
    return CalendarMonth(yearMonth, days.chunked(7))
}
