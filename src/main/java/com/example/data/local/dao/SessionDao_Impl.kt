/*
 * Stores login sessions in the sessions table. Inserts replace by key through one adapter, and one
 * read picks the newest session still marked active. The remaining writes clear the isActive flag
 * for one token or for all rows, or delete every row. Writes run in a writable transaction, and
 * the read runs read-only without one. No method returns a Flow, so callers must read again to see
 * changes.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.SessionEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class SessionDao_Impl(
  __db: RoomDatabase,
) : SessionDao {
  /**
   * Database every method borrows; it is set in init, before the adapter is created.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfSessionEntity: EntityInsertAdapter<SessionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSessionEntity = object : EntityInsertAdapter<SessionEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `sessions` (`token`,`refreshToken`,`userId`,`email`,`username`,`role`,`createdAt`,`expiresAt`,`isActive`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SessionEntity) {
        statement.bindText(1, entity.token)
        statement.bindText(2, entity.refreshToken)
        statement.bindText(3, entity.userId)
        statement.bindText(4, entity.email)
        statement.bindText(5, entity.username)
        statement.bindText(6, entity.role)
        statement.bindLong(7, entity.createdAt)
        statement.bindLong(8, entity.expiresAt)
        // isActive is stored as 1 or 0, and the read filter isActive = 1 depends on that encoding.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(9, _tmp.toLong())
      }
    }
  }

  public override suspend fun insertSession(session: SessionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSessionEntity.insert(_connection, session)
  }

  public override suspend fun getLatestActiveSession(): SessionEntity? {
    // Only the isActive flag decides which rows count; expiresAt is returned as stored and not
    // compared with any clock. Among active rows, the latest createdAt wins, and ties between
    // equal createdAt values resolve in no set order.
    val _sql: String = "SELECT * FROM sessions WHERE isActive = 1 ORDER BY createdAt DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each lookup throws if the result lacks the column, before any row is read.
        val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
        val _columnIndexOfRefreshToken: Int = getColumnIndexOrThrow(_stmt, "refreshToken")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: SessionEntity?
        if (_stmt.step()) {
          val _tmpToken: String
          _tmpToken = _stmt.getText(_columnIndexOfToken)
          val _tmpRefreshToken: String
          _tmpRefreshToken = _stmt.getText(_columnIndexOfRefreshToken)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpExpiresAt: Long
          _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          _result = SessionEntity(_tmpToken,_tmpRefreshToken,_tmpUserId,_tmpEmail,_tmpUsername,_tmpRole,_tmpCreatedAt,_tmpExpiresAt,_tmpIsActive)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only rows whose token matches are flagged inactive, and they stay in the table; an unknown
   * token changes nothing.
   */
  public override suspend fun deactivateSession(token: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sessions SET isActive = 0 WHERE token = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, token)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Every row stays in the table, but afterwards getLatestActiveSession returns null until an
   * active session is inserted.
   */
  public override suspend fun deactivateAllSessions(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sessions SET isActive = 0"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Unlike deactivateAllSessions, this removes the rows themselves.
   */
  public override suspend fun deleteAllSessions(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sessions"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every column is text or an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
