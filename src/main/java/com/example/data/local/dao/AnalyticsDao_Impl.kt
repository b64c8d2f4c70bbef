/*
 * Implements AnalyticsDao on a RoomDatabase by preparing SQLite statements, binding parameters by
 * 1-based position and reading result columns. Inserts reuse one adapter whose INSERT OR REPLACE
 * binds eight columns and writes SQL NULL for each absent optional field. The count and ranking
 * queries each run once through performSuspending in read-only mode. getRecentEvents is a
 * createFlow over analytics_events that re-queries after every change to that table. Each method
 * closes its statement in a finally block, so an exception during reading still releases it.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.ProductStatSummary
import com.example.data.local.entity.AnalyticsEventEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
public class AnalyticsDao_Impl(
  __db: RoomDatabase,
) : AnalyticsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAnalyticsEventEntity: EntityInsertAdapter<AnalyticsEventEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAnalyticsEventEntity = object : EntityInsertAdapter<AnalyticsEventEntity>() {
      // The column order here fixes the bind positions 1 to 8 below, so adding an entity field
      // means extending both this list and bind.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `analytics_events` (`id`,`eventType`,`productId`,`productName`,`category`,`userId`,`extraData`,`timestamp`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AnalyticsEventEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.eventType)
        // bindText takes a non-null String, so each nullable field checks for null first and binds
        // SQL NULL instead.
        val _tmpProductId: String? = entity.productId
        if (_tmpProductId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpProductId)
        }
        val _tmpProductName: String? = entity.productName
        if (_tmpProductName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpProductName)
        }
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpCategory)
        }
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpUserId)
        }
        val _tmpExtraData: String? = entity.extraData
        if (_tmpExtraData == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpExtraData)
        }
        // timestamp is stored as an integer, which makes the DESC ordering in getRecentEvents
        // numeric.
        statement.bindLong(8, entity.timestamp)
      }
    }
  }

  /**
   * Runs as a write inside a transaction; a key conflict replaces the stored event rather than
   * throwing.
   */
  public override suspend fun insertEvent(event: AnalyticsEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAnalyticsEventEntity.insert(_connection, event)
  }

  public override suspend fun getEventCountByType(type: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM analytics_events WHERE eventType = ?"
    // Read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, type)
        val _result: Int
        // COUNT(*) always yields exactly one row, so the else branch is only a fallback returning
        // 0.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as a 64-bit value and narrowed to Int.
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

  public override suspend fun getTotalOfferClicks(): Int {
    // Same pattern as getEventCountByType, but the type is fixed in the SQL, so nothing is bound.
    val _sql: String = "SELECT COUNT(*) FROM analytics_events WHERE eventType = 'CLICK_OFFER'"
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

  public override suspend fun getTotalProductViews(): Int {
    // Same as getTotalOfferClicks with the type fixed to VIEW_PRODUCT.
    val _sql: String = "SELECT COUNT(*) FROM analytics_events WHERE eventType = 'VIEW_PRODUCT'"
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

  public override suspend fun getTopClickedProducts(limit: Int): List<ProductStatSummary> {
    val _sql: String = "SELECT productId, productName, COUNT(*) as eventCount FROM analytics_events WHERE eventType = 'CLICK_OFFER' AND productId IS NOT NULL GROUP BY productId ORDER BY eventCount DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // With limit 5 and clicks A:7, B:3, C:3, the rows come back as A first, then B and C in an
        // undefined order.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<ProductStatSummary> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductStatSummary
          val _tmpProductId: String
          // Read without a null check because the WHERE clause already excludes NULL productIds.
          _tmpProductId = _stmt.getText(0)
          val _tmpProductName: String?
          if (_stmt.isNull(1)) {
            _tmpProductName = null
          } else {
            _tmpProductName = _stmt.getText(1)
          }
          val _tmpEventCount: Int
          // Column 2 is the eventCount alias; the result columns are 0 productId, 1 productName
          // and 2 eventCount, in SELECT order.
          _tmpEventCount = _stmt.getLong(2).toInt()
          _item = ProductStatSummary(_tmpProductId,_tmpProductName,_tmpEventCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTopViewedProducts(limit: Int): List<ProductStatSummary> {
    // Mirrors getTopClickedProducts, but for VIEW_PRODUCT events, including the same tie and
    // productName behaviour.
    val _sql: String = "SELECT productId, productName, COUNT(*) as eventCount FROM analytics_events WHERE eventType = 'VIEW_PRODUCT' AND productId IS NOT NULL GROUP BY productId ORDER BY eventCount DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<ProductStatSummary> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductStatSummary
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(0)
          val _tmpProductName: String?
          if (_stmt.isNull(1)) {
            _tmpProductName = null
          } else {
            _tmpProductName = _stmt.getText(1)
          }
          val _tmpEventCount: Int
          _tmpEventCount = _stmt.getLong(2).toInt()
          _item = ProductStatSummary(_tmpProductId,_tmpProductName,_tmpEventCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getRecentEvents(limit: Int): Flow<List<AnalyticsEventEntity>> {
    val _sql: String = "SELECT * FROM analytics_events ORDER BY timestamp DESC LIMIT ?"
    // Because the flow watches analytics_events, each insertEvent makes this block run again with
    // the same limit.
    return createFlow(__db, false, arrayOf("analytics_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Columns are resolved by name because SELECT * does not fix their positions in code.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfExtraData: Int = getColumnIndexOrThrow(_stmt, "extraData")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          // productId, productName, category, userId and extraData are nullable, and each is
          // checked with isNull before getText.
          val _tmpProductId: String?
          if (_stmt.isNull(_columnIndexOfProductId)) {
            _tmpProductId = null
          } else {
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          }
          val _tmpProductName: String?
          if (_stmt.isNull(_columnIndexOfProductName)) {
            _tmpProductName = null
          } else {
            _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpExtraData: String?
          if (_stmt.isNull(_columnIndexOfExtraData)) {
            _tmpExtraData = null
          } else {
            _tmpExtraData = _stmt.getText(_columnIndexOfExtraData)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // Arguments are positional and must follow AnalyticsEventEntity's declared parameter
          // order.
          _item = AnalyticsEventEntity(_tmpId,_tmpEventType,_tmpProductId,_tmpProductName,_tmpCategory,_tmpUserId,_tmpExtraData,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every field is String, String? or Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
