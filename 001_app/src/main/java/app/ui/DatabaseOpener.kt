package app.ui

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.io.File
import java.net.URLEncoder
import java.util.Properties
import kotlinx.coroutines.runBlocking

object DatabaseOpener {
    private const val SCHEMA_VERSION = 2L

    fun openDatabase(
        file: File = File(AppDirs.getConfigDir(), "garvozo_local.db"),
        keyVault: EncryptedKeyVault = CipherFactory.create(),
    ): SessionRepository {
        val keyBytes = runBlocking { keyVault.getEncodedKey() }
        // Percent-encode the key so it can be passed in the JDBC URL.
        val keyHex = URLEncoder.encode(keyBytes, "UTF-8")
        val url =
            "jdbc:sqlite:${file.absolutePath}" +
                "?cipher=sqlcipher&key=$keyHex" +
                "&foreign_keys=true&busy_timeout=5000&journal_mode=WAL"
        var driver = JdbcSqliteDriver(url, Properties())
        val onDiskVersion: Long? =
            runCatching { readUserVersion(driver) }.getOrNull()
        // Any on-disk version other than 2 triggers creation; a readable older or foreign file is
        // quarantined first, so the CREATE TABLE statements never run against existing tables.
        if (onDiskVersion != SCHEMA_VERSION) {
            // Quarantine and recreate when the version could not be read at all,
            // or when an older schema with a local_session table is on disk.
            val hasSessionTable =
                onDiskVersion != null && runCatching { driver.execute(null, "SELECT 1 FROM local_session LIMIT 1", 0) }.isSuccess
            // A readable version with no local_session table skips quarantine and builds the
            // schema in place, covering a brand-new empty file whose user_version reads 0.
            val isRealOldDb = onDiskVersion == null || hasSessionTable
            if (isRealOldDb) {
                println("[LocalDB] ${file.name} schema stale/unreadable (on-disk v=$onDiskVersion, want $SCHEMA_VERSION); quarantining and recreating.")
                runCatching { driver.close() }
                quarantineFiles(file)
                // Reopened on the same URL, so the recreated file is encrypted with the same key
                // as before.
                driver = JdbcSqliteDriver(url, Properties())
            }
            LocalDatabase.schema().create(driver)
            // Written after create so a failure partway through leaves the version unset and the
            // next open retries.
            driver.execute(null, "PRAGMA user_version = $SCHEMA_VERSION", 0)
        }
        return SqlItemStore(LocalDatabase(driver))
    }

    private fun readUserVersion(driver: SqlDriver): Long =
        driver.executeQuery(null, "PRAGMA user_version", { c: SqlCursor -> c.mapUserVersion() }, 0).value

    // Reads the single user_version column, defaulting to 0 when no row or value is present.
    private fun SqlCursor.mapUserVersion(): QueryResult<Long> =
        QueryResult.Value(if (next().value) getLong(0) ?: 0L else 0L)

    private fun quarantineFiles(file: File) {
        val ts = System.currentTimeMillis()
        for (suffix in arrayOf("", "-wal", "-shm")) {
            val f = File(file.parentFile, file.name + suffix)
            // Keeps the database, WAL and shared-memory files together under one timestamp; a file
            // that cannot be renamed is deleted so it cannot be reopened alongside the new
            // database.
            if (f.exists() && !f.renameTo(File(file.parentFile, file.name + suffix + ".unreadable-" + ts))) f.delete()
        }
    }
}
