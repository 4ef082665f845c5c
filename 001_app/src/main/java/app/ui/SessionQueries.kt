/*
 * Reads and writes locally stored call sessions and their transcript segments through a SqlDriver,
 * and lets callers observe those reads as live queries. Each read comes as a generic method that
 * hands 17 (session) or 7 (segment) columns to a caller lambda, paired with a method that builds
 * LocalSession or LocalTranscriptSegment from them. Each write runs one SQL statement and then
 * calls notifyQueries with the statement's identifier and the affected table names, so any Query
 * listening on those tables re-runs. Parameterless reads use the library's Query factory, while
 * the reads that take a parameter use private inner Query classes that bind it and register
 * listeners by table name.
 */
package app.ui

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The driver passed in is kept by TransacterImpl and is what every method here reads as driver, so
 * all statements and listeners share one connection source.
 */
public class SessionQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns every session row, newest createdAt first. The listener key "local_session" means any
   * write that emits that table name re-runs this query.
   */
  public fun <T : Any> observeSessions(mapper: (
    id: String,
    status: String,
    createdAt: Long,
    callStartedAt: Long?,
    callEndedAt: Long?,
    durationMs: Long,
    language: String?,
    detectedLanguage: String?,
    audioSource: String?,
    error: String?,
    speakerNamesJson: String,
    title: String?,
    syncPending: Boolean,
    wantSummaryOnSync: Boolean,
    syncAttempts: Long,
    ownerUserId: String?,
    workspaceId: String?,
  ) -> T): Query<T> = Query(1_149_902_653, arrayOf("local_session"), driver, "GarvozoDatabase.sq",
      "observeSessions",
      "SELECT local_session.id, local_session.status, local_session.createdAt, local_session.callStartedAt, local_session.callEndedAt, local_session.durationMs, local_session.language, local_session.detectedLanguage, local_session.audioSource, local_session.error, local_session.speakerNamesJson, local_session.title, local_session.syncPending, local_session.wantSummaryOnSync, local_session.syncAttempts, local_session.ownerUserId, local_session.workspaceId FROM local_session ORDER BY createdAt DESC") {
      // Columns are read by position, so the order of values passed to mapper must match the
      // SELECT list exactly. Non-null columns are asserted with !!, and a NULL there throws, while
      // callStartedAt, callEndedAt, language and the other nullable columns pass null through.
      cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBoolean(12)!!,
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16)
    )
  }

  /**
   * Returns a Query<LocalSession> by passing each column straight into the LocalSession
   * constructor in SELECT order.
   */
  public fun getSessions(): Query<LocalSession> = observeSessions { id, status, createdAt,
      callStartedAt, callEndedAt, durationMs, language, detectedLanguage, audioSource, error,
      speakerNamesJson, title, syncPending, wantSummaryOnSync, syncAttempts, ownerUserId,
      workspaceId ->
    LocalSession(
      id,
      status,
      createdAt,
      callStartedAt,
      callEndedAt,
      durationMs,
      language,
      detectedLanguage,
      audioSource,
      error,
      speakerNamesJson,
      title,
      syncPending,
      wantSummaryOnSync,
      syncAttempts,
      ownerUserId,
      workspaceId
    )
  }

  /**
   * Looks up sessions whose id equals the argument. The id is bound inside GetSessionQuery, so
   * this method only supplies the column-to-mapper conversion.
   */
  public fun <T : Any> getSession(id: String, mapper: (
    id: String,
    status: String,
    createdAt: Long,
    callStartedAt: Long?,
    callEndedAt: Long?,
    durationMs: Long,
    language: String?,
    detectedLanguage: String?,
    audioSource: String?,
    error: String?,
    speakerNamesJson: String,
    title: String?,
    syncPending: Boolean,
    wantSummaryOnSync: Boolean,
    syncAttempts: Long,
    ownerUserId: String?,
    workspaceId: String?,
  ) -> T): Query<T> = GetSessionQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBoolean(12)!!,
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16)
    )
  }

  /**
   * The lambda names its first parameter id_ so that it does not shadow the id argument being
   * looked up. The outer id is captured only by the call to the generic overload.
   */
  public fun getSession(id: String): Query<LocalSession> = getSession(id) { id_, status, createdAt,
      callStartedAt, callEndedAt, durationMs, language, detectedLanguage, audioSource, error,
      speakerNamesJson, title, syncPending, wantSummaryOnSync, syncAttempts, ownerUserId,
      workspaceId ->
    LocalSession(
      id_,
      status,
      createdAt,
      callStartedAt,
      callEndedAt,
      durationMs,
      language,
      detectedLanguage,
      audioSource,
      error,
      speakerNamesJson,
      title,
      syncPending,
      wantSummaryOnSync,
      syncAttempts,
      ownerUserId,
      workspaceId
    )
  }

  /**
   * Selects sessions whose syncPending column is 1, which is how bindBoolean stores true in
   * upsertSession and updateSyncState. The SQL has no ORDER BY, so row order is not fixed.
   */
  public fun <T : Any> pendingSyncSessions(mapper: (
    id: String,
    status: String,
    createdAt: Long,
    callStartedAt: Long?,
    callEndedAt: Long?,
    durationMs: Long,
    language: String?,
    detectedLanguage: String?,
    audioSource: String?,
    error: String?,
    speakerNamesJson: String,
    title: String?,
    syncPending: Boolean,
    wantSummaryOnSync: Boolean,
    syncAttempts: Long,
    ownerUserId: String?,
    workspaceId: String?,
  ) -> T): Query<T> = Query(-1_775_936_781, arrayOf("local_session"), driver, "GarvozoDatabase.sq",
      "pendingSyncSessions",
      "SELECT local_session.id, local_session.status, local_session.createdAt, local_session.callStartedAt, local_session.callEndedAt, local_session.durationMs, local_session.language, local_session.detectedLanguage, local_session.audioSource, local_session.error, local_session.speakerNamesJson, local_session.title, local_session.syncPending, local_session.wantSummaryOnSync, local_session.syncAttempts, local_session.ownerUserId, local_session.workspaceId FROM local_session WHERE syncPending = 1") {
      cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBoolean(12)!!,
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16)
    )
  }

  /**
   * Returns the pending-sync sessions as LocalSession objects, mapping the columns in the same
   * order as the SELECT.
   */
  public fun getPendingSyncSessions(): Query<LocalSession> = pendingSyncSessions { id, status,
      createdAt, callStartedAt, callEndedAt, durationMs, language, detectedLanguage, audioSource,
      error, speakerNamesJson, title, syncPending, wantSummaryOnSync, syncAttempts, ownerUserId,
      workspaceId ->
    LocalSession(
      id,
      status,
      createdAt,
      callStartedAt,
      callEndedAt,
      durationMs,
      language,
      detectedLanguage,
      audioSource,
      error,
      speakerNamesJson,
      title,
      syncPending,
      wantSummaryOnSync,
      syncAttempts,
      ownerUserId,
      workspaceId
    )
  }

  /**
   * Returns one session's transcript segments in ascending orderIdx through SegmentsQuery. Only
   * endTimeMs may be null, and every other column is asserted non-null.
   */
  public fun <T : Any> getSegments(sessionId: String, mapper: (
    rowId: Long,
    sessionId: String,
    orderIdx: Long,
    speakerId: Long,
    text: String,
    startTimeMs: Long,
    endTimeMs: Long?,
  ) -> T): Query<T> = SegmentsQuery(sessionId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)
    )
  }

  /**
   * The sessionId_ parameter name keeps the lambda from shadowing the sessionId argument used for
   * the lookup.
   */
  public fun getSegments(sessionId: String): Query<LocalTranscriptSegment> = getSegments(sessionId) {
      rowId, sessionId_, orderIdx, speakerId, text, startTimeMs, endTimeMs ->
    LocalTranscriptSegment(
      rowId,
      sessionId_,
      orderIdx,
      speakerId,
      text,
      startTimeMs,
      endTimeMs
    )
  }

  /**
   * Writes a full session row. INSERT OR REPLACE means a row with a conflicting key is replaced as
   * a whole rather than merged, so every field must be supplied, including ones the caller is not
   * changing.
   */
  public fun upsertSession(
    id: String,
    status: String,
    createdAt: Long,
    callStartedAt: Long?,
    callEndedAt: Long?,
    durationMs: Long,
    language: String?,
    detectedLanguage: String?,
    audioSource: String?,
    error: String?,
    speakerNamesJson: String,
    title: String?,
    syncPending: Boolean,
    wantSummaryOnSync: Boolean,
    syncAttempts: Long,
    ownerUserId: String?,
    workspaceId: String?,
  ) {
    // Binding indices start at 0 and follow the column list, so 17 values fill the 17
    // placeholders. The same statement identifier is reused for notifyQueries below.
    driver.execute(-1_297_933_109,
        """
        |INSERT OR REPLACE INTO local_session(id, status, createdAt, callStartedAt, callEndedAt, durationMs, language, detectedLanguage, audioSource, error, speakerNamesJson, title, syncPending, wantSummaryOnSync, syncAttempts, ownerUserId, workspaceId)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 17) {
          bindString(0, id)
          bindString(1, status)
          bindLong(2, createdAt)
          bindLong(3, callStartedAt)
          bindLong(4, callEndedAt)
          bindLong(5, durationMs)
          bindString(6, language)
          bindString(7, detectedLanguage)
          bindString(8, audioSource)
          bindString(9, error)
          bindString(10, speakerNamesJson)
          bindString(11, title)
          // Booleans are bound as integers, which lets pendingSyncSessions filter with syncPending
          // = 1.
          bindBoolean(12, syncPending)
          bindBoolean(13, wantSummaryOnSync)
          bindLong(14, syncAttempts)
          bindString(15, ownerUserId)
          bindString(16, workspaceId)
        }
    // Notification runs after the statement, so listeners re-query against data that already holds
    // the new row.
    notifyQueries(-1_297_933_109) { emit ->
      emit("local_session")
    }
  }

  /**
   * Deletes the session row matching id. If nothing matches, no row changes, but listeners are
   * still notified.
   */
  public fun deleteSession(id: String) {
    driver.execute(-2_023_494_449, """DELETE FROM local_session WHERE id = ?""", 1) {
          bindString(0, id)
        }
    // Segment listeners are notified here as well as session listeners, so an observed getSegments
    // query re-runs after its session is removed.
    notifyQueries(-2_023_494_449) { emit ->
      emit("local_session")
      emit("local_transcript_segment")
    }
  }

  /**
   * Sets status and error together. Passing a null error clears any earlier message, because the
   * value is bound as-is.
   */
  public fun updateSessionStatus(
    status: String,
    error: String?,
    id: String,
  ) {
    driver.execute(876_224_311,
        """UPDATE local_session SET status = ?, error = ? WHERE id = ?""", 3) {
          bindString(0, status)
          bindString(1, error)
          bindString(2, id)
        }
    notifyQueries(876_224_311) { emit ->
      emit("local_session")
    }
  }

  /**
   * Sets status and detectedLanguage, and always resets error to NULL whatever the previous value
   * was, for example turning an ERROR row with a message into a row with no error text.
   */
  public fun updateStatusAndLanguage(
    status: String,
    detectedLanguage: String?,
    id: String,
  ) {
    driver.execute(272_042_145,
        """UPDATE local_session SET status = ?, detectedLanguage = ?, error = NULL WHERE id = ?""",
        3) {
          bindString(0, status)
          bindString(1, detectedLanguage)
          bindString(2, id)
        }
    notifyQueries(272_042_145) { emit ->
      emit("local_session")
    }
  }

  /**
   * Replaces the whole speakerNamesJson string. The value is stored as given and is not parsed
   * here.
   */
  public fun updateSpeakerNames(speakerNamesJson: String, id: String) {
    driver.execute(796_571_150,
        """UPDATE local_session SET speakerNamesJson = ? WHERE id = ?""", 2) {
          bindString(0, speakerNamesJson)
          bindString(1, id)
        }
    notifyQueries(796_571_150) { emit ->
      emit("local_session")
    }
  }

  /**
   * Overwrites all three sync fields at once, so a caller changing one of them must pass the
   * current values of the other two.
   */
  public fun updateSyncState(
    syncPending: Boolean,
    wantSummaryOnSync: Boolean,
    syncAttempts: Long,
    id: String,
  ) {
    driver.execute(1_411_606_103,
        """UPDATE local_session SET syncPending = ?, wantSummaryOnSync = ?, syncAttempts = ? WHERE id = ?""",
        4) {
          bindBoolean(0, syncPending)
          bindBoolean(1, wantSummaryOnSync)
          bindLong(2, syncAttempts)
          bindString(3, id)
        }
    notifyQueries(1_411_606_103) { emit ->
      emit("local_session")
    }
  }

  /**
   * The increment happens in SQL, so no read is needed first. For example, a row with syncAttempts
   * 2 becomes 3 in one statement.
   */
  public fun incrementSyncAttempts(id: String) {
    driver.execute(1_049_478_772,
        """UPDATE local_session SET syncAttempts = syncAttempts + 1 WHERE id = ?""", 1) {
          bindString(0, id)
        }
    notifyQueries(1_049_478_772) { emit ->
      emit("local_session")
    }
  }

  /**
   * Affects every row whose status is PROCESSING, regardless of id, setting each one to ERROR with
   * the same error text. Rows in other states are left unchanged.
   */
  public fun markProcessingSessionsFailed(error: String?) {
    driver.execute(-471_959_760,
        """UPDATE local_session SET status = 'ERROR', error = ? WHERE status = 'PROCESSING'""",
        1) {
          bindString(0, error)
        }
    notifyQueries(-471_959_760) { emit ->
      emit("local_session")
    }
  }

  /**
   * Appends one transcript segment. Only session listeners of segment data are notified, not
   * listeners on local_session.
   */
  public fun insertSegment(
    sessionId: String,
    orderIdx: Long,
    speakerId: Long,
    text: String,
    startTimeMs: Long,
    endTimeMs: Long?,
  ) {
    // rowId is not in the column list, so its value comes from the table itself rather than from
    // the caller.
    driver.execute(1_953_472_670,
        """
        |INSERT INTO local_transcript_segment(sessionId, orderIdx, speakerId, text, startTimeMs, endTimeMs)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindString(0, sessionId)
          bindLong(1, orderIdx)
          bindLong(2, speakerId)
          bindString(3, text)
          bindLong(4, startTimeMs)
          bindLong(5, endTimeMs)
        }
    notifyQueries(1_953_472_670) { emit ->
      emit("local_transcript_segment")
    }
  }

  /**
   * Removes every segment belonging to sessionId, which may be zero or many rows. Listeners on
   * segment data are notified either way.
   */
  public fun deleteSegments(sessionId: String) {
    driver.execute(1_346_970_759,
        """DELETE FROM local_transcript_segment WHERE sessionId = ?""", 1) {
          bindString(0, sessionId)
        }
    notifyQueries(1_346_970_759) { emit ->
      emit("local_transcript_segment")
    }
  }

  /**
   * Query for a single session id that keeps the id for binding at execution time. It listens on
   * the whole local_session table, so a write to any session re-runs it, not only writes to this
   * id.
   */
  private inner class GetSessionQuery<out T : Any>(
    private val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registration is by table name. A listener added here is triggered by any notifyQueries call
     * that emits local_session.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("local_session", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("local_session", listener = listener)
    }

    /**
     * The id is bound at index 0 on each execution, so re-running after a notification always
     * queries with the same id.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-28_771_716,
        """SELECT local_session.id, local_session.status, local_session.createdAt, local_session.callStartedAt, local_session.callEndedAt, local_session.durationMs, local_session.language, local_session.detectedLanguage, local_session.audioSource, local_session.error, local_session.speakerNamesJson, local_session.title, local_session.syncPending, local_session.wantSummaryOnSync, local_session.syncAttempts, local_session.ownerUserId, local_session.workspaceId FROM local_session WHERE id = ?""",
        mapper, 1) {
      bindString(0, id)
    }

    /**
     * This label is what the query reports when printed, such as in logs or error messages.
     */
    override fun toString(): String = "GarvozoDatabase.sq:getSession"
  }

  /**
   * Query for one session's segments. It listens on local_transcript_segment, so both segment
   * writes and deleteSession re-run it.
   */
  private inner class SegmentsQuery<out T : Any>(
    private val sessionId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("local_transcript_segment", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("local_transcript_segment", listener = listener)
    }

    /**
     * ORDER BY orderIdx ASC returns segments in their stored sequence, for example orderIdx 0, 1,
     * 2 regardless of insertion time.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_241_133_958,
        """SELECT local_transcript_segment.rowId, local_transcript_segment.sessionId, local_transcript_segment.orderIdx, local_transcript_segment.speakerId, local_transcript_segment.text, local_transcript_segment.startTimeMs, local_transcript_segment.endTimeMs FROM local_transcript_segment WHERE sessionId = ? ORDER BY orderIdx ASC""",
        mapper, 1) {
      bindString(0, sessionId)
    }

    override fun toString(): String = "GarvozoDatabase.sq:getSegments"
  }
}
