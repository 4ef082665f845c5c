package app.ui

/**
 * Koin scope qualifier of the signed-in or guest session: the screen view models are scoped to it,
 * and AuthRepositoryImpl / GuestSessionController open their scopes with it.
 */
class UserSession
