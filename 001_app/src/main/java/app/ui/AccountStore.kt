package app.ui

import ai.garvozo.auth.UserAccountDto

/** Cache of the last loaded account. */
interface AccountStore {
    /**
     * Returns null when no account is cached.
     */
    fun load(): UserAccountDto?

    fun save(dto: UserAccountDto)

    fun clear()
}
