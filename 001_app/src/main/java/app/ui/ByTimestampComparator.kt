package app.ui

/** Comparator for job ordering — by enqueue timestamp ascending (oldest first). */
internal class ByTimestampComparator : Comparator<ProcessingJob> {
    /**
     * Jobs with equal timestamps compare as 0, so their relative order depends on the sort used.
     */
    override fun compare(a: ProcessingJob, b: ProcessingJob) = compareValues(a.enqueuedAt, b.enqueuedAt)
}
