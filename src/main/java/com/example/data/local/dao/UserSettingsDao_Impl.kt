/*
 * Implements UserSettingsDao over a RoomDatabase for the user_settings table, keyed by userId.
 * Writes go through an EntityInsertAdapter whose INSERT OR REPLACE binds six fields in column
 * order, and performSuspending runs them as write transactions. getSettingsForUser runs one
 * read-only query. observeSettingsForUser wraps the same query in a Flow from createFlow that
 * re-runs it when user_settings changes. Both reads map a row the same way, so a column change
 * must be made in both bodies and in the adapter.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.UserSettingsEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
public class UserSettingsDao_Impl(
  __db: RoomDatabase,
) : UserSettingsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfUserSettingsEntity: EntityInsertAdapter<UserSettingsEntity>
  init {
    this.__db = __db
    // Created once in init. The six placeholders follow the column list, and bind below must fill
    // indices 1 to 6 in that same order.
    this.__insertAdapterOfUserSettingsEntity = object : EntityInsertAdapter<UserSettingsEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_settings` (`userId`,`themeMode`,`accentHue`,`accentLightness`,`isNotificationEnabled`,`updatedAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserSettingsEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.themeMode)
        // Floats are widened to Double for binding and narrowed back with toFloat() on read.
        statement.bindDouble(3, entity.accentHue.toDouble())
        // Widening a Float to Double is exact, so 0.52f comes back as 0.52f after toFloat() on
        // read.
        statement.bindDouble(4, entity.accentLightness.toDouble())
        // isNotificationEnabled is stored as 1 or 0.
        val _tmp: Int = if (entity.isNotificationEnabled) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        // updatedAt is written as the entity's milliseconds with no conversion.
        statement.bindLong(6, entity.updatedAt)
      }
    }
  }

  public override suspend fun getSettingsForUser(userId: String): UserSettingsEntity? {
    val _sql: String = "SELECT * FROM user_settings WHERE userId = ? LIMIT 1"
    // Read-only and without a transaction, since this is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // Looked up by name, so SELECT * does not depend on column order; a missing column throws.
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfThemeMode: Int = getColumnIndexOrThrow(_stmt, "themeMode")
        val _columnIndexOfAccentHue: Int = getColumnIndexOrThrow(_stmt, "accentHue")
        val _columnIndexOfAccentLightness: Int = getColumnIndexOrThrow(_stmt, "accentLightness")
        val _columnIndexOfIsNotificationEnabled: Int = getColumnIndexOrThrow(_stmt, "isNotificationEnabled")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Only the first row is read. A userId with no row gives null, not a UserSettingsEntity
        // with default values.
        val _result: UserSettingsEntity?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpThemeMode: String
          _tmpThemeMode = _stmt.getText(_columnIndexOfThemeMode)
          val _tmpAccentHue: Float
          _tmpAccentHue = _stmt.getDouble(_columnIndexOfAccentHue).toFloat()
          val _tmpAccentLightness: Float
          _tmpAccentLightness = _stmt.getDouble(_columnIndexOfAccentLightness).toFloat()
          val _tmpIsNotificationEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsNotificationEnabled).toInt()
          // Any nonzero value reads as enabled, e.g. 1 is true and 0 is false.
          _tmpIsNotificationEnabled = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = UserSettingsEntity(_tmpUserId,_tmpThemeMode,_tmpAccentHue,_tmpAccentLightness,_tmpIsNotificationEnabled,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closed in finally so a throw during mapping still releases the statement.
        _stmt.close()
      }
    }
  }

  /**
   * Not suspend: the Flow runs the query only when it is collected.
   */
  public override fun observeSettingsForUser(userId: String): Flow<UserSettingsEntity?> {
    val _sql: String = "SELECT * FROM user_settings WHERE userId = ? LIMIT 1"
    // createFlow watches only the user_settings table, so a write to that table for any user
    // re-runs this query. false means each run is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("user_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfThemeMode: Int = getColumnIndexOrThrow(_stmt, "themeMode")
        val _columnIndexOfAccentHue: Int = getColumnIndexOrThrow(_stmt, "accentHue")
        val _columnIndexOfAccentLightness: Int = getColumnIndexOrThrow(_stmt, "accentLightness")
        val _columnIndexOfIsNotificationEnabled: Int = getColumnIndexOrThrow(_stmt, "isNotificationEnabled")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: UserSettingsEntity?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpThemeMode: String
          _tmpThemeMode = _stmt.getText(_columnIndexOfThemeMode)
          val _tmpAccentHue: Float
          _tmpAccentHue = _stmt.getDouble(_columnIndexOfAccentHue).toFloat()
          val _tmpAccentLightness: Float
          _tmpAccentLightness = _stmt.getDouble(_columnIndexOfAccentLightness).toFloat()
          val _tmpIsNotificationEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsNotificationEnabled).toInt()
          _tmpIsNotificationEnabled = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = UserSettingsEntity(_tmpUserId,_tmpThemeMode,_tmpAccentHue,_tmpAccentLightness,_tmpIsNotificationEnabled,_tmpUpdatedAt)
        } else {
          _result = null
        }
        // The mapped row, or null, is what this run emits.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A write transaction. The change to user_settings makes Room re-run the queries of
   * observeSettingsForUser.
   */
  public override suspend fun insertOrUpdateSettings(settings: UserSettingsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserSettingsEntity.insert(_connection, settings)
  }

  public override suspend fun deleteAllUserSettings(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM user_settings"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // step() executes the DELETE; observers of user_settings then get null for their user.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * No type converters are needed, because each field is a String, Float, Boolean or Long bound
   * directly.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
