package app.ui

/** The user identity for crash reports: setUserId / clearUser / setPlan. */
typealias UserContext = CrashReporter
