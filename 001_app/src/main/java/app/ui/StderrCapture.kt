package app.ui

import java.io.InputStream

/**
 * Drains a child process's stderr on a daemon thread so the pipe never fills, keeping the last
 * lines for diagnostics.
 */
class StderrCapture(stream: InputStream, label: String, private val maxLines: Int = 50) {
    private val lines = ArrayDeque<String>()
    private val thread = Thread({
        runCatching {
            stream.bufferedReader().useLines { seq ->
                for (line in seq) synchronized(lines) {
                    lines.addLast(line)
                    if (lines.size > maxLines) lines.removeFirst()
                }
            }
        }
    }, "stderr-$label").apply {
        isDaemon = true
        start()
    }

    /** The captured lines, or null when there were none; waits briefly for the last lines. */
    fun tail(): String? {
        thread.join(1000L)
        return synchronized(lines) { lines.joinToString("\n") }.takeIf { it.isNotBlank() }
    }
}
