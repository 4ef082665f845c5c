/*
 * Pairs a TourController with the list of steps its tour shows.
 */
package app.ui

data class TourEntry(val state: TourController, val steps: List<TourStep>)
