/*
 * Links users to products through the favorites table. Entries are written with an
 * insert-or-replace adapter and removed by user and product, by product, or all at once. Reads
 * come in two kinds: suspending calls that run read-only once, and Flows that Room re-runs when an
 * observed table changes. Because of the Flows, views of a user's favorites or of one product's
 * favorite state see each committed write. The joined query turns favorite rows into full
 * ProductEntity objects, newest favorite first, while getFavoritesForUser returns the link rows
 * themselves in the same order.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.FavoriteEntity
import com.example.data.local.entity.ProductEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for the favorites table. FavoriteEntity.createdAt is stored in the timestamp column.
 */
@Suppress("UNCHECKED_CAST")
public class FavoriteDao_Impl(
  __db: RoomDatabase,
) : FavoriteDao {
  /**
   * Database lent to every method; it is assigned in init, before the adapter.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfFavoriteEntity: EntityInsertAdapter<FavoriteEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFavoriteEntity = object : EntityInsertAdapter<FavoriteEntity>() {
      // OR REPLACE removes a row that clashes on a unique key, such as an existing favorite id,
      // and then inserts the new row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `favorites` (`id`,`userId`,`productId`,`timestamp`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FavoriteEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.productId)
        // createdAt is bound unchanged as a long; both user reads sort on this column in
        // descending order.
        statement.bindLong(4, entity.createdAt)
      }
    }
  }

  public override fun getFavoritedProductsForUser(userId: String): Flow<List<ProductEntity>> {
    // p.* keeps only product columns in the result, so the favorites row serves just for filtering
    // and ordering. A product that appears in several favorite rows for the same user comes back
    // once per row.
    val _sql: String = "SELECT p.* FROM products p INNER JOIN favorites f ON p.id = f.productId WHERE f.userId = ? ORDER BY f.timestamp DESC"
    // Every table the query reads is observed, so a write to any of them re-runs it.
    return createFlow(__db, false, arrayOf("products", "favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are 1-based; the user id fills the only one.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // All 24 product columns are looked up once before the loop, and any column the result
        // lacks throws here rather than partway through the rows.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfImages: Int = getColumnIndexOrThrow(_stmt, "images")
        val _columnIndexOfCurrentPrice: Int = getColumnIndexOrThrow(_stmt, "currentPrice")
        val _columnIndexOfOldPrice: Int = getColumnIndexOrThrow(_stmt, "oldPrice")
        val _columnIndexOfDiscount: Int = getColumnIndexOrThrow(_stmt, "discount")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfOfferUrl: Int = getColumnIndexOrThrow(_stmt, "offerUrl")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfFeatured: Int = getColumnIndexOrThrow(_stmt, "featured")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfShopeeItemId: Int = getColumnIndexOrThrow(_stmt, "shopeeItemId")
        val _columnIndexOfShopeeShopId: Int = getColumnIndexOrThrow(_stmt, "shopeeShopId")
        val _columnIndexOfCommissionRate: Int = getColumnIndexOrThrow(_stmt, "commissionRate")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfSalesCount: Int = getColumnIndexOrThrow(_stmt, "salesCount")
        val _columnIndexOfShopName: Int = getColumnIndexOrThrow(_stmt, "shopName")
        val _columnIndexOfExtraShopeeData: Int = getColumnIndexOrThrow(_stmt, "extraShopeeData")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpImageUrl: String
          _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          val _tmpImages: String
          _tmpImages = _stmt.getText(_columnIndexOfImages)
          val _tmpCurrentPrice: Double
          _tmpCurrentPrice = _stmt.getDouble(_columnIndexOfCurrentPrice)
          val _tmpOldPrice: Double?
          if (_stmt.isNull(_columnIndexOfOldPrice)) {
            _tmpOldPrice = null
          } else {
            _tmpOldPrice = _stmt.getDouble(_columnIndexOfOldPrice)
          }
          val _tmpDiscount: Int
          // discount is read as a long and narrowed with toInt(), so a stored value outside Int
          // range would wrap.
          _tmpDiscount = _stmt.getLong(_columnIndexOfDiscount).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpOfferUrl: String
          _tmpOfferUrl = _stmt.getText(_columnIndexOfOfferUrl)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpFeatured: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFeatured).toInt()
          // Flags are stored as integers; any nonzero value reads as true, and 0 reads as false.
          _tmpFeatured = _tmp != 0
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpIsArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpShopeeItemId: String?
          if (_stmt.isNull(_columnIndexOfShopeeItemId)) {
            _tmpShopeeItemId = null
          } else {
            _tmpShopeeItemId = _stmt.getText(_columnIndexOfShopeeItemId)
          }
          val _tmpShopeeShopId: String?
          if (_stmt.isNull(_columnIndexOfShopeeShopId)) {
            _tmpShopeeShopId = null
          } else {
            _tmpShopeeShopId = _stmt.getText(_columnIndexOfShopeeShopId)
          }
          val _tmpCommissionRate: Double?
          if (_stmt.isNull(_columnIndexOfCommissionRate)) {
            _tmpCommissionRate = null
          } else {
            _tmpCommissionRate = _stmt.getDouble(_columnIndexOfCommissionRate)
          }
          val _tmpRating: Double?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          }
          val _tmpSalesCount: Int?
          if (_stmt.isNull(_columnIndexOfSalesCount)) {
            _tmpSalesCount = null
          } else {
            // salesCount is narrowed with toInt() in the same way as discount.
            _tmpSalesCount = _stmt.getLong(_columnIndexOfSalesCount).toInt()
          }
          val _tmpShopName: String?
          if (_stmt.isNull(_columnIndexOfShopName)) {
            _tmpShopName = null
          } else {
            _tmpShopName = _stmt.getText(_columnIndexOfShopName)
          }
          val _tmpExtraShopeeData: String?
          if (_stmt.isNull(_columnIndexOfExtraShopeeData)) {
            _tmpExtraShopeeData = null
          } else {
            _tmpExtraShopeeData = _stmt.getText(_columnIndexOfExtraShopeeData)
          }
          val _tmpLastSyncAt: Long?
          if (_stmt.isNull(_columnIndexOfLastSyncAt)) {
            _tmpLastSyncAt = null
          } else {
            _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          }
          // Arguments are positional, so their order must match ProductEntity's declared
          // parameters. A mismatch between fields of the same type would compile and put values in
          // the wrong fields.
          _item = ProductEntity(_tmpId,_tmpName,_tmpDescription,_tmpImageUrl,_tmpImages,_tmpCurrentPrice,_tmpOldPrice,_tmpDiscount,_tmpCategory,_tmpOfferUrl,_tmpStatus,_tmpFeatured,_tmpIsActive,_tmpIsArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpShopeeItemId,_tmpShopeeShopId,_tmpCommissionRate,_tmpRating,_tmpSalesCount,_tmpShopName,_tmpExtraShopeeData,_tmpLastSyncAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one user's favorite rows, latest timestamp first. It re-queries only when favorites
   * changes, because products is not read.
   */
  public override fun getFavoritesForUser(userId: String): Flow<List<FavoriteEntity>> {
    val _sql: String = "SELECT * FROM favorites WHERE userId = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<FavoriteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FavoriteEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = FavoriteEntity(_tmpId,_tmpUserId,_tmpProductId,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writable and transactional; the favorites Flows re-query after it commits.
   */
  public override suspend fun insertFavorite(favorite: FavoriteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoriteEntity.insert(_connection, favorite)
  }

  /**
   * Removes every row matching both the user and the product, so any duplicates for the pair all
   * go; a pair with no row changes nothing.
   */
  public override suspend fun removeFavorite(userId: String, productId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favorites WHERE userId = ? AND productId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, userId)
      _argIndex = 2
      _stmt.bindText(_argIndex, productId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun isFavorite(userId: String, productId: String): Boolean {
    // EXISTS yields a single row holding 1 or 0, so the result is true exactly when at least one
    // matching favorite exists. For example, a stored pair (u1, p9) makes isFavorite("u1", "p9")
    // true and isFavorite("u1", "p8") false.
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM favorites WHERE userId = ? AND productId = ?)"
    // Read-only, outside a transaction, and returns one value per call.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query as isFavorite, but as a Flow that gives the current answer and re-queries after
   * each committed write to favorites. That includes writes for other users or products, which
   * re-run the query even when the answer stays the same.
   */
  public override fun isFavoriteFlow(userId: String, productId: String): Flow<Boolean> {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM favorites WHERE userId = ? AND productId = ?)"
    return createFlow(__db, false, arrayOf("favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears the product from every user's favorites at once and leaves other products untouched.
   */
  public override suspend fun removeFavoritesByProductId(productId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favorites WHERE productId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, productId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * No WHERE clause, so the table is emptied for all users.
   */
  public override suspend fun deleteAllFavorites(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favorites"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Counts favorite rows across all users, not distinct products; an empty table gives 0.
   */
  public override suspend fun getTotalFavoritesCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM favorites"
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
     * Empty because every mapped column is text, integer or real and needs no converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
