/*
 * Builds the SQLDelight schema and the driver-backed implementation for LocalDatabase; neither
 * method uses its KClass argument.
 */
package app.ui

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kotlin.reflect.KClass

object DatabaseProvider {
    fun schema(kc: KClass<LocalDatabase>): SqlSchema<QueryResult.Value<Unit>> = LocalDatabaseImpl.Schema

    fun create(
        kc: KClass<LocalDatabase>,
        driver: SqlDriver,
    ): LocalDatabase = LocalDatabaseImpl(driver)
}
