package app.ui

import java.net.ConnectException

/**
 * Distinguishes "no connectivity" from other errors anywhere in a throwable's cause chain.
 *
 * Besides `ConnectException`, `ConnectTimeoutException` and `UnresolvedAddressException`
 * are matched by class name.
 */
object NetworkErrorChecker {
    fun isConnectionError(e: Throwable): Boolean {
        // Matching by name avoids importing those classes; an anonymous class yields an empty name
        // and never matches.
        val name = e::class.simpleName ?: ""
        if (e is ConnectException ||
            name == "ConnectTimeoutException" ||
            name == "UnresolvedAddressException") return true
        // Recurses down the cause chain and returns false when it ends.
        return e.cause?.let { isConnectionError(it) } ?: false
    }
}
