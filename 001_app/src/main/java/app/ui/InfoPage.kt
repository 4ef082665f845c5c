package app.ui

/** A page of an info pager; PagerFlingSnap reads only how many there are. */
class InfoPage
