package app.ui

enum class SessionAction { OPEN, CLOSE, NONE }

/** Guest scope decision: open one for a guest without one, close it once signed in. */
object SessionPolicy {
    fun decide(isGuest: Boolean, hasOpenScope: Boolean): SessionAction = when {
        isGuest && !hasOpenScope -> SessionAction.OPEN
        !isGuest && hasOpenScope -> SessionAction.CLOSE
        else -> SessionAction.NONE
    }
}

/** User scope decision: reopen when none is open or the signed-in user changed. */
object UserChangeDetector {
    fun shouldReopen(hasOpenScope: Boolean, lastUserId: String?, newId: String): Boolean =
        !hasOpenScope || newId != lastUserId
}
