/*
 * Keeps the categories table. Rows are written through two reusable statement adapters: one
 * inserts or replaces, and one updates by categoryId. Reads either return once or come back as
 * Flows that Room re-runs whenever the categories table changes. Each write runs inside a writable
 * transaction, and each one-shot read runs read-only without one. isActive is stored as 1 or 0 and
 * read back as true for any nonzero value, so the active filter, the adapters and the row mapping
 * must all keep that encoding.
 */
package com.example.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.CategoryEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for the categories table. The entity's id and displayOrder are stored in the columns
 * categoryId and orderValue.
 */
@Suppress("UNCHECKED_CAST")
public class CategoryDao_Impl(
  __db: RoomDatabase,
) : CategoryDao {
  /**
   * Database whose connections every method borrows; it is set once in init, before the adapters
   * are built.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insertCategory and insertCategories, so single and batch inserts bind columns the
   * same way.
   */
  private val __insertAdapterOfCategoryEntity: EntityInsertAdapter<CategoryEntity>

  private val __updateAdapterOfCategoryEntity: EntityDeleteOrUpdateAdapter<CategoryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCategoryEntity = object : EntityInsertAdapter<CategoryEntity>() {
      // With OR REPLACE, a row that clashes on a unique key is deleted and the new row takes its
      // place. Inserting an existing categoryId again therefore leaves one row holding the latest
      // values.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `categories` (`categoryId`,`name`,`iconKey`,`orderValue`,`isActive`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.iconKey)
        // Placeholders are 1-based and follow the column list above; a displayOrder of 3 is bound
        // as 3L and read back with toInt().
        statement.bindLong(4, entity.displayOrder.toLong())
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(5, _tmp.toLong())
      }
    }
    this.__updateAdapterOfCategoryEntity = object : EntityDeleteOrUpdateAdapter<CategoryEntity>() {
      // OR ABORT makes a constraint clash fail the statement with an exception instead of
      // replacing a row. When no row has the given categoryId, nothing changes and no error is
      // raised.
      protected override fun createQuery(): String = "UPDATE OR ABORT `categories` SET `categoryId` = ?,`name` = ?,`iconKey` = ?,`orderValue` = ?,`isActive` = ? WHERE `categoryId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.iconKey)
        statement.bindLong(4, entity.displayOrder.toLong())
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        // The sixth placeholder is the WHERE key, and it gets the same entity.id as the first, so
        // a call can overwrite a row but never change its id.
        statement.bindText(6, entity.id)
      }
    }
  }

  /**
   * Runs writable and inside a transaction (isReadOnly false, inTransaction true); after commit,
   * open Flows on categories re-query.
   */
  public override suspend fun insertCategory(category: CategoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, category)
  }

  /**
   * The whole list goes through one transaction, so an exception on any row ends the call before
   * commit and none of the list is kept.
   */
  public override suspend fun insertCategories(categories: List<CategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, categories)
  }

  public override suspend fun updateCategory(category: CategoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCategoryEntity.handle(_connection, category)
  }

  /**
   * Emits on collection and again after every committed write to categories. Each emission holds
   * only rows whose isActive is 1, smallest orderValue first; rows sharing an orderValue come back
   * in no set order.
   */
  public override fun getActiveCategories(): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * FROM categories WHERE isActive = 1 ORDER BY orderValue ASC"
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // getColumnIndexOrThrow raises if a column is missing from the result, so a mismatch
        // between schema and mapping fails before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfDisplayOrder: Int = getColumnIndexOrThrow(_stmt, "orderValue")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        // Each step() moves to the next row and returns false after the last, so an empty table
        // yields an empty list.
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpDisplayOrder: Int
          _tmpDisplayOrder = _stmt.getLong(_columnIndexOfDisplayOrder).toInt()
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          _item = CategoryEntity(_tmpId,_tmpName,_tmpIconKey,_tmpDisplayOrder,_tmpIsActive)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or row read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getActiveCategories but without the isActive filter, so inactive categories
   * are included in the same order.
   */
  public override fun getAllCategoriesAdmin(): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * FROM categories ORDER BY orderValue ASC"
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfDisplayOrder: Int = getColumnIndexOrThrow(_stmt, "orderValue")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpDisplayOrder: Int
          _tmpDisplayOrder = _stmt.getLong(_columnIndexOfDisplayOrder).toInt()
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          _item = CategoryEntity(_tmpId,_tmpName,_tmpIconKey,_tmpDisplayOrder,_tmpIsActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An unknown id deletes nothing and does not throw.
   */
  public override suspend fun deleteCategory(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM categories WHERE categoryId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * COUNT(*) always yields one row, so the else branch returning 0 is reached only if step() finds
   * none.
   */
  public override suspend fun getCategoryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM categories"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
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

  public companion object {
    /**
     * Empty because every column maps directly to text or an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
