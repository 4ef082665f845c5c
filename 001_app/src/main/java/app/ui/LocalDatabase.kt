/*
 * Declares the database handle: a Transacter that exposes the session queries, with factory calls
 * that forward to DatabaseProvider for the schema and a driver-backed instance.
 */
package app.ui

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

interface LocalDatabase : Transacter {
    val segmentQueries: SessionQueries

    companion object Factory {
        fun schema(): SqlSchema<QueryResult.Value<Unit>> = DatabaseProvider.schema(LocalDatabase::class)

        operator fun invoke(driver: SqlDriver): LocalDatabase = DatabaseProvider.create(LocalDatabase::class, driver)
    }
}
