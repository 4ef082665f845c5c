/*
 * Turns loose version strings into integer parts plus an optional pre-release label, and orders
 * them. `parse` drops build metadata after '+', splits the pre-release off at the first '-', and
 * returns null for an empty body, an empty label or any non-integer part. `compareTo` treats
 * missing parts as zero, and `equals` and `hashCode` follow it.
 */
package app.ui

/**
 * Loose semver. Accepts `1.2.3`, `1.10`, `1.0.0-beta`, ignores build metadata.
 * Missing minor/patch default to 0.
 */
class SemVer(
    private val parts: IntArray,
    private val preRelease: String?,
) : Comparable<SemVer> {

    override fun compareTo(other: SemVer): Int {
        val n = maxOf(parts.size, other.parts.size)
        for (i in 0 until n) {
            val a = parts.getOrElse(i) { 0 }
            val b = other.parts.getOrElse(i) { 0 }
            // The first differing part decides the order, so `1.10` sorts above `1.9` because 10 >
            // 9.
            if (a != b) return a.compareTo(b)
        }
        // Per semver: release > pre-release when numeric parts equal.
        return when {
            preRelease == null && other.preRelease == null -> 0
            preRelease == null -> 1
            other.preRelease == null -> -1
            else -> preRelease.compareTo(other.preRelease)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SemVer) return false
        return compareTo(other) == 0
    }

    override fun hashCode(): Int {
        // Drop trailing zeros so `1.2` and `1.2.0` produce the same hash,
        // matching compareTo's equality semantics.
        var n = parts.size
        // Stopping at one element makes `0` and `0.0` hash alike.
        while (n > 1 && parts[n - 1] == 0) n--
        return 31 * parts.copyOf(n).contentHashCode() + (preRelease?.hashCode() ?: 0)
    }

    override fun toString(): String = "SemVer(parts=${parts.contentToString()}, preRelease=$preRelease)"

    companion object {
        fun parse(input: String): SemVer? {
            val body = input.substringBefore('+').trim()
            if (body.isEmpty()) return null

            val (core, pre) = if ('-' !in body) {
                body to null
            } else {
                // Only the first '-' splits, so `1.0.0-rc-1` gets the label `rc-1`.
                val idx = body.indexOf('-')
                val m = body.substring(0, idx)
                val p = body.substring(idx + 1)
                if (p.isEmpty()) return null
                m to p
            }

            val nums = core.split('.').map {
                // A part that is not an integer, such as `x` in `1.x`, makes `parse` return null.
                it.toIntOrNull() ?: return null
            }
            if (nums.any { it < 0 }) return null
            return SemVer(nums.toIntArray(), preRelease = pre)
        }
    }
}
