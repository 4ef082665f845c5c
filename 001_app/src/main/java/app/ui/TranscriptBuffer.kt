/*
 * Buffers transcript segments for display, for sending and for a size-bounded window. Each
 * committed segment goes into three queues: a recent list capped by count that snapshot shows, an
 * unsent queue capped by count that drainUnsent empties, and a window capped by total characters.
 * Uncommitted updates keep only the latest segment per speaker, and the next committed batch
 * clears them.
 */
package app.ui

import ai.garvozo.TranscriptSegmentDto

/**
 * Holds committed transcript segments in bounded queues and the latest
 * uncommitted segment per speaker.
 */
class TranscriptBuffer(
    private val maxRecentSegments: Int,
    private val maxUnsentSegments: Int,
    private val maxCharacters: Int,
) {
    private val recentSegments = ArrayDeque<TranscriptSegmentDto>()
    /**
     * Keyed by speaker id, so a later uncommitted segment from the same speaker replaces the
     * earlier one.
     */
    private val pendingUpdates = mutableMapOf<Int, TranscriptSegmentDto>()
    private val unsentSegments = ArrayDeque<TranscriptSegmentDto>()
    private val windowSegments = ArrayDeque<TranscriptSegmentDto>()
    /**
     * Holds the sum of text lengths in windowSegments only, and is kept in step on every add and
     * trim.
     */
    private var totalCharacters = 0

    /**
     * Returns whether visible state changed: false for an empty list, and always true for an
     * uncommitted batch.
     */
    fun addSegments(
        segments: List<TranscriptSegmentDto>,
        committed: Boolean,
    ): Boolean {
        if (segments.isEmpty()) return false

        if (committed) {
            var addedAny = false
            for (segment in segments) {
                val last = recentSegments.lastOrNull()
                // Only the newest recent segment is compared, so a repeat of any earlier segment
                // is still added.
                val isDuplicate =
                    last != null &&
                        last.speakerId == segment.speakerId &&
                        last.startMs == segment.startMs &&
                        last.text == segment.text
                if (!isDuplicate) {
                    recentSegments.addLast(segment)
                    unsentSegments.addLast(segment)
                    windowSegments.addLast(segment)
                    totalCharacters += segment.text.length
                    addedAny = true
                }
            }
            while (recentSegments.size > maxRecentSegments) {
                recentSegments.removeFirst()
                // Trimming changes what snapshot shows, so it counts as a change even when every
                // incoming segment was a duplicate.
                addedAny = true
            }
            while (unsentSegments.size > maxUnsentSegments) {
                unsentSegments.removeFirst()
            }
            // The newest segment is always kept, even if it alone exceeds maxCharacters. Example:
            // with a cap of 10 and lengths 6 then 7, the total is 13, so the 6 is dropped and the
            // 7 remains.
            while (totalCharacters > maxCharacters && windowSegments.size > 1) {
                totalCharacters -= windowSegments.removeFirst().text.length
            }
            if (pendingUpdates.isNotEmpty()) {
                pendingUpdates.clear()
                addedAny = true
            }
            return addedAny
        }

        for (segment in segments) {
            pendingUpdates[segment.speakerId] = segment
        }
        return true
    }

    fun snapshot(): List<TranscriptSegmentDto> {
        val committed = ArrayList<TranscriptSegmentDto>(recentSegments.size + pendingUpdates.size)
        committed.addAll(recentSegments)
        // Pending segments follow the committed ones in ascending speaker id order, so speaker -1
        // comes first.
        for ((_, value) in pendingUpdates.toSortedMap()) {
            committed.add(value)
        }
        return if (committed.size > maxRecentSegments) {
            committed.takeLast(maxRecentSegments)
        } else {
            committed
        }
    }

    fun drainUnsent(): List<TranscriptSegmentDto> {
        if (unsentSegments.isEmpty()) return emptyList()
        val result = unsentSegments.toList()
        unsentSegments.clear()
        return result
    }

    fun currentWindow(): List<TranscriptSegmentDto> = windowSegments.toList()

    fun clear() {
        recentSegments.clear()
        pendingUpdates.clear()
        unsentSegments.clear()
        windowSegments.clear()
        totalCharacters = 0
    }
}
