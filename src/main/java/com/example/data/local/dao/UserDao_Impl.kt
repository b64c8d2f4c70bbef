/*
 * Implements UserDao against a RoomDatabase by binding SQL by hand on connections that
 * performSuspending supplies: writes run as non-read-only transactions, reads as read-only without
 * a transaction. Inserts go through one EntityInsertAdapter built in init. Reads prepare a
 * statement, bind the id, find column indices by name and turn the first row into a UserEntity.
 * Each prepared statement is closed in a finally block, so a throw while reading still releases
 * it.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.UserEntity
import kotlin.reflect.KClass

/**
 * Room DAO for the user_profiles table. UserEntity.id is stored in the userId column.
 */
@Suppress("UNCHECKED_CAST")
public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertUser call. Its SQL lists the seven columns in the
   * same order as the bind indices below, so adding a column means changing both.
   */
  private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfUserEntity = object : EntityInsertAdapter<UserEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_profiles` (`userId`,`username`,`email`,`role`,`createdAt`,`lastSyncTime`,`isGuest`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        // SQLite parameters are 1-based; index 1 fills the userId column from entity.id.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.username)
        statement.bindText(3, entity.email)
        statement.bindText(4, entity.role)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.lastSyncTime)
        // Booleans are stored as integers: true binds 1 and false binds 0.
        val _tmp: Int = if (entity.isGuest) 1 else 0
        statement.bindLong(7, _tmp.toLong())
      }
    }
  }

  /**
   * The flags false, true run the insert as a write inside a transaction.
   */
  public override suspend fun insertUser(user: UserEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserEntity.insert(_connection, user)
  }

  public override suspend fun getUserById(userId: String): UserEntity? {
    val _sql: String = "SELECT * FROM user_profiles WHERE userId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // Indices are looked up by name rather than position, so SELECT * works whatever the
        // table's column order; a missing column throws instead of giving null.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastSyncTime: Int = getColumnIndexOrThrow(_stmt, "lastSyncTime")
        val _columnIndexOfIsGuest: Int = getColumnIndexOrThrow(_stmt, "isGuest")
        // step() is called once. No row yields null, and with LIMIT 1 there is at most one row to
        // read.
        val _result: UserEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastSyncTime: Long
          _tmpLastSyncTime = _stmt.getLong(_columnIndexOfLastSyncTime)
          val _tmpIsGuest: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsGuest).toInt()
          // Any nonzero stored value reads as true, e.g. 1 gives true and 0 gives false.
          _tmpIsGuest = _tmp != 0
          _result = UserEntity(_tmpId,_tmpUsername,_tmpEmail,_tmpRole,_tmpCreatedAt,_tmpLastSyncTime,_tmpIsGuest)
        } else {
          _result = null
        }
        _result
      } finally {
        // Runs even when mapping throws, so a failed read still releases the statement.
        _stmt.close()
      }
    }
  }

  public override suspend fun getUserCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM user_profiles"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) returns one row even for an empty table, whose column 0 then holds 0; the else
        // branch also yields 0.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write transaction; step() executes the DELETE, which returns no rows to read.
   */
  public override suspend fun deleteAllUsers(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM user_profiles"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
