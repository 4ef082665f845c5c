/*
 * Checks that closing asks for confirmation only while recording or while any job has an
 * unfinished status, and that the names returned are the unfinished statuses.
 */
package app.ui

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ClosePromptTest {
    private fun job(status: JobStatus) = ProcessingJob("s-$status", File("a.ogg"), status = status)

    @Test
    fun `closing asks while recording or while jobs run, not when idle`() {
        val done = listOf(job(JobStatus.COMPLETED), job(JobStatus.FAILED), job(JobStatus.FILE_NOT_FOUND))
        assertFalse(closeNeedsPrompt(activeJobNames(done), isRecording = false))
        assertTrue(closeNeedsPrompt(activeJobNames(emptyList()), isRecording = true))
        val running = done + job(JobStatus.UPLOADING) + job(JobStatus.PENDING)
        assertTrue(closeNeedsPrompt(activeJobNames(running), isRecording = false))
        // Only the running jobs' status names come back, in list order; COMPLETED, FAILED and
        // FILE_NOT_FOUND count as finished.
        assertEquals(listOf("UPLOADING", "PENDING"), activeJobNames(running))
    }
}
