/*
 * Implements LocalDatabase on a SqlDriver and defines its schema. The query object shares the
 * transacter's driver. Schema.create builds the session table, then the segment table that
 * references it, then an index on the segment's session id. Because migrate makes no changes,
 * schema upgrades rely on the opener discarding and recreating the file.
 */
package app.ui

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

internal class LocalDatabaseImpl(
    driver: SqlDriver,
) : TransacterImpl(driver),
    LocalDatabase {
    /**
     * Built on the constructor's driver, so its statements run inside the transactions this class
     * opens.
     */
    override val segmentQueries: SessionQueries =
        SessionQueries(driver)

    object Schema : SqlSchema<QueryResult.Value<Unit>> {
        // Reported schema version; DatabaseOpener tracks its own user_version constant and does
        // not read this value.
        override val version: Long
            get() = 1

        // Runs three statements with no parameters; calling it on a database that already has
        // these tables fails, since none of them uses IF NOT EXISTS.
        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            driver.execute(
                identifier = null,
                sql =
                """
                |CREATE TABLE local_session (
                |    id TEXT NOT NULL PRIMARY KEY,
                |    status TEXT NOT NULL,
                |    createdAt INTEGER NOT NULL,
                |    callStartedAt INTEGER,
                |    callEndedAt INTEGER,
                |    durationMs INTEGER NOT NULL,
                |    language TEXT,
                |    detectedLanguage TEXT,
                |    audioSource TEXT,
                |    error TEXT,
                |    speakerNamesJson TEXT NOT NULL,
                |    title TEXT,
                |    syncPending INTEGER NOT NULL DEFAULT 0,
                |    wantSummaryOnSync INTEGER NOT NULL DEFAULT 0,
                |    syncAttempts INTEGER NOT NULL DEFAULT 0,
                |    -- Signed-in user who made the recording; NULL for guest recordings.
                |    -- The sync worker and the merged history filter on it so one user's
                |    -- staged sessions never upload into (or show under) another account.
                |    ownerUserId TEXT,
                |    -- Server workspace UUID (NOT the name — renames keep the id) active when the
                |    -- recording was made; NULL when the user has no workspace (guest, or a
                |    -- future FREE tier). Scopes the row to one workspace instead of showing it
                |    -- in all of them; carried to the server on upload. Same mechanism server
                |    -- sessions use — no parallel workspace path.
                |    workspaceId TEXT
                |)
                """.trimMargin(),
                parameters = 0,
            )
            // ON DELETE CASCADE removes a session's segments when the session row is deleted, but
            // only on connections with foreign keys enabled, which the opener's URL requests.
            driver.execute(
                identifier = null,
                sql =
                """
                |CREATE TABLE local_transcript_segment (
                |    rowId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                |    sessionId TEXT NOT NULL,
                |    orderIdx INTEGER NOT NULL,
                |    speakerId INTEGER NOT NULL,
                |    text TEXT NOT NULL,
                |    startTimeMs INTEGER NOT NULL,
                |    endTimeMs INTEGER,
                |    FOREIGN KEY(sessionId) REFERENCES local_session(id) ON DELETE CASCADE
                |)
                """.trimMargin(),
                parameters = 0,
            )
            // Indexes sessionId so that loading or cascading by session avoids scanning every
            // segment row.
            driver.execute(
                identifier = null,
                sql = "CREATE INDEX local_transcript_segments_sessionId ON local_transcript_segment(sessionId)",
                parameters = 0,
            )
            return QueryResult.Unit
        }

        // Accepts any version pair and runs no callbacks; returning Unit leaves existing tables
        // untouched.
        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }
}
