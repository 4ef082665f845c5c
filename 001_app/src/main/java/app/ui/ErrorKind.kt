package app.ui

/**
 * Why a repository call returned an error.
 */
enum class ErrorKind {
    Auth,
    Network,
    Server,

    QuotaExceeded,
}
