/*
 * Implements AdminConfigDao against a RoomDatabase by preparing, binding and stepping SQLite
 * statements directly. Writes go through a reusable insert adapter or a prepared DELETE, run via
 * performSuspending as non-read-only work inside a transaction. The point lookup runs read-only
 * outside a transaction. getAllConfigs instead wraps its query in createFlow watching
 * admin_configs, so the list is re-queried after each change to that table. Every prepared
 * statement is closed in a finally block, and column positions are looked up by name before rows
 * are read.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.AdminConfigEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
public class AdminConfigDao_Impl(
  __db: RoomDatabase,
) : AdminConfigDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAdminConfigEntity: EntityInsertAdapter<AdminConfigEntity>
  init {
    this.__db = __db
    // Built once per DAO and reused by every setConfig call; the column list in the SQL and the
    // bind positions below must stay in the same order.
    this.__insertAdapterOfAdminConfigEntity = object : EntityInsertAdapter<AdminConfigEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `admin_configs` (`configKey`,`configValue`,`updatedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AdminConfigEntity) {
        // Bind positions are 1-based and follow the VALUES placeholders: configKey 1, configValue
        // 2, updatedAt 3.
        statement.bindText(1, entity.configKey)
        statement.bindText(2, entity.configValue)
        statement.bindLong(3, entity.updatedAt)
      }
    }
  }

  /**
   * Flags false, true: a write, not read-only, run inside a transaction.
   */
  public override suspend fun setConfig(config: AdminConfigEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAdminConfigEntity.insert(_connection, config)
  }

  public override suspend fun getConfig(key: String): AdminConfigEntity? {
    val _sql: String = "SELECT * FROM admin_configs WHERE configKey = ? LIMIT 1"
    // Read-only and outside a transaction; the lambda's last expression becomes getConfig's return
    // value.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        // Indices are found by column name, so a renamed or missing column throws here instead of
        // reading the wrong field.
        val _columnIndexOfConfigKey: Int = getColumnIndexOrThrow(_stmt, "configKey")
        val _columnIndexOfConfigValue: Int = getColumnIndexOrThrow(_stmt, "configValue")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: AdminConfigEntity?
        if (_stmt.step()) {
          val _tmpConfigKey: String
          _tmpConfigKey = _stmt.getText(_columnIndexOfConfigKey)
          val _tmpConfigValue: String
          _tmpConfigValue = _stmt.getText(_columnIndexOfConfigValue)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = AdminConfigEntity(_tmpConfigKey,_tmpConfigValue,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllConfigs(): Flow<List<AdminConfigEntity>> {
    val _sql: String = "SELECT * FROM admin_configs"
    // The block runs again each time admin_configs is invalidated and emits a fresh list; an empty
    // table emits an empty list, not null.
    return createFlow(__db, false, arrayOf("admin_configs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfConfigKey: Int = getColumnIndexOrThrow(_stmt, "configKey")
        val _columnIndexOfConfigValue: Int = getColumnIndexOrThrow(_stmt, "configValue")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<AdminConfigEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AdminConfigEntity
          val _tmpConfigKey: String
          _tmpConfigKey = _stmt.getText(_columnIndexOfConfigKey)
          val _tmpConfigValue: String
          _tmpConfigValue = _stmt.getText(_columnIndexOfConfigValue)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = AdminConfigEntity(_tmpConfigKey,_tmpConfigValue,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteConfig(key: String): Unit {
    val _sql: String = "DELETE FROM admin_configs WHERE configKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        // One step executes the DELETE; a key that matches no row changes nothing and raises no
        // error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps directly to String or Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
