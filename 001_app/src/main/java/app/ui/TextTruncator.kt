package app.ui

object TextTruncator {
    /**
     * Acota [s] a [max] caracteres cortando por el medio: conserva el inicio
     * (un quinto de [max]) y el final, separados por un marcador. Si [max] no
     * alcanza ni para el marcador, devuelve solo el final.
     */
    fun truncateMiddle(s: String, max: Int = 2000): String {
        if (s.length <= max) return s
        val marker = "\n…[truncado]…\n"
        // With max 10 and a 14-char marker, only the last 10 characters are kept.
        if (max <= marker.length) return s.takeLast(max)
        // For max 2000 the head is 400 chars and the tail 2000 - 400 - 14 = 1586, totalling exactly
        // max.
        val head = s.take(max / 5)
        return head + marker + s.takeLast(max - head.length - marker.length)
    }
}
