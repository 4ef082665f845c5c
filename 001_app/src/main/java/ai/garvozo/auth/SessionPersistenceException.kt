package ai.garvozo.auth

/** Thrown when a freshly issued session could not be saved to disk. */
class SessionPersistenceException : Exception("session could not be saved")
