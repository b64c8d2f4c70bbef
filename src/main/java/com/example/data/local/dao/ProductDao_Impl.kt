/*
 * Moves ProductEntity objects in and out of the SQLite table `products` to implement ProductDao,
 * using the RoomDatabase passed to the constructor. Two adapters are built once in init and hold
 * the 24-column insert and update statements. The write methods run those adapters, or their own
 * UPDATE and DELETE statements, on a writable connection inside a transaction through
 * performSuspending. Read methods either run once on a read-only connection or return a Flow from
 * createFlow, which re-runs the query whenever the `products` table changes. Every entity read
 * follows the same path: resolve column indexes by name, step through the rows, convert each
 * column, then call the 24-argument ProductEntity constructor in table order.
 */
package com.example.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.ProductEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Turns off the listed warning categories for the whole class; it changes nothing at runtime.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL")
public class ProductDao_Impl(
  __db: RoomDatabase,
) : ProductDao {
  /**
   * Every method shares this handle. A call does not keep a connection; it borrows one for its own
   * lifetime through performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by insertProduct and insertAll. Its statement text and its bind order
   * have to change together, because both rely on the same 24 column positions.
   */
  private val __insertAdapterOfProductEntity: EntityInsertAdapter<ProductEntity>

  /**
   * Used only by updateProduct. It has the same 24 positions as the insert adapter plus a 25th one
   * for the WHERE clause.
   */
  private val __updateAdapterOfProductEntity: EntityDeleteOrUpdateAdapter<ProductEntity>
  /**
   * The constructor parameter has the same name as the property, so the first step copies it
   * across explicitly. Both adapters are built here, so they exist before any DAO method can run.
   */
  init {
    this.__db = __db
    // Anonymous adapter. The base class prepares createQuery once per insert call and runs bind
    // then step for each entity it is given.
    this.__insertAdapterOfProductEntity = object : EntityInsertAdapter<ProductEntity>() {
      // OR REPLACE means that a row clashing on a primary or unique key, such as an existing `id`,
      // is deleted and the new row is inserted. Inserting a known id therefore overwrites all 24
      // columns and does not fail. The placeholders are numbered 1 to 24 in the column order
      // listed here, and bind uses that same numbering.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `products` (`id`,`name`,`description`,`imageUrl`,`images`,`currentPrice`,`oldPrice`,`discount`,`category`,`offerUrl`,`status`,`featured`,`isActive`,`isArchived`,`createdAt`,`updatedAt`,`shopeeItemId`,`shopeeShopId`,`commissionRate`,`rating`,`salesCount`,`shopName`,`extraShopeeData`,`lastSyncAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds positions 1 to 24 in exactly the column order of createQuery. If two lines of the
      // same SQL type were swapped, values would be stored silently in the wrong columns. Non-null
      // fields are bound directly; nullable fields first go through a null check.
      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.imageUrl)
        statement.bindText(5, entity.images)
        statement.bindDouble(6, entity.currentPrice)
        // The field is copied into a local so the null check and the bind see the same value. A
        // null becomes SQL NULL, so "no previous price" reads back as null and not as 0.0.
        val _tmpOldPrice: Double? = entity.oldPrice
        if (_tmpOldPrice == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpOldPrice)
        }
        // The Int is widened to Long because SQLite integers are bound as 64-bit values. Reading
        // it back with toInt restores the same number.
        statement.bindLong(8, entity.discount.toLong())
        // Category, offer URL and status are non-null Strings and are bound as text without a
        // check. The category filter and the search query later compare against these exact stored
        // texts.
        statement.bindText(9, entity.category)
        statement.bindText(10, entity.offerUrl)
        // status is free text here. The status and archive update methods below overwrite it with
        // 'ACTIVE', 'INACTIVE' or 'ARCHIVED'.
        statement.bindText(11, entity.status)
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The read methods
        // turn any nonzero value back into true, and the query filters compare against 1 and 0.
        val _tmp: Int = if (entity.featured) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        val _tmp_1: Int = if (entity.isActive) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
        // Timestamps are stored as given, as 64-bit integers. getActiveProducts and its variants
        // sort on createdAt, and getAllProductsAdmin sorts on updatedAt.
        statement.bindLong(15, entity.createdAt)
        statement.bindLong(16, entity.updatedAt)
        // A null here becomes SQL NULL. getProductByShopeeItemId compares with `=`, and NULL never
        // compares equal, so such a row can never be found by that lookup.
        val _tmpShopeeItemId: String? = entity.shopeeItemId
        if (_tmpShopeeItemId == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpShopeeItemId)
        }
        val _tmpShopeeShopId: String? = entity.shopeeShopId
        if (_tmpShopeeShopId == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpShopeeShopId)
        }
        // commissionRate and rating go through the same null check as oldPrice. This keeps a
        // missing value apart from 0.0 when the row is read back.
        val _tmpCommissionRate: Double? = entity.commissionRate
        if (_tmpCommissionRate == null) {
          statement.bindNull(19)
        } else {
          statement.bindDouble(19, _tmpCommissionRate)
        }
        val _tmpRating: Double? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(20)
        } else {
          statement.bindDouble(20, _tmpRating)
        }
        // A nullable Int is checked and then widened to Long, following the same rule as discount.
        val _tmpSalesCount: Int? = entity.salesCount
        if (_tmpSalesCount == null) {
          statement.bindNull(21)
        } else {
          statement.bindLong(21, _tmpSalesCount.toLong())
        }
        val _tmpShopName: String? = entity.shopName
        if (_tmpShopName == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpShopName)
        }
        // extraShopeeData is stored as whatever text the entity holds. This class does not parse
        // or check it.
        val _tmpExtraShopeeData: String? = entity.extraShopeeData
        if (_tmpExtraShopeeData == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpExtraShopeeData)
        }
        // lastSyncAt is the only nullable Long. A null stays NULL, and reading it back gives null
        // and not 0.
        val _tmpLastSyncAt: Long? = entity.lastSyncAt
        if (_tmpLastSyncAt == null) {
          statement.bindNull(24)
        } else {
          statement.bindLong(24, _tmpLastSyncAt)
        }
      }
    }
    // Adapter for updateProduct. handle prepares the statement, binds one entity, steps it and
    // reports how many rows changed.
    this.__updateAdapterOfProductEntity = object : EntityDeleteOrUpdateAdapter<ProductEntity>() {
      // OR ABORT stops the statement and undoes its own changes if it would break a constraint.
      // The 25th placeholder drives the WHERE clause, so the row is found by the entity's id and
      // all 24 columns, id included, are rewritten. If no row has that id, nothing changes and no
      // error is raised.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `products` SET `id` = ?,`name` = ?,`description` = ?,`imageUrl` = ?,`images` = ?,`currentPrice` = ?,`oldPrice` = ?,`discount` = ?,`category` = ?,`offerUrl` = ?,`status` = ?,`featured` = ?,`isActive` = ?,`isArchived` = ?,`createdAt` = ?,`updatedAt` = ?,`shopeeItemId` = ?,`shopeeShopId` = ?,`commissionRate` = ?,`rating` = ?,`salesCount` = ?,`shopName` = ?,`extraShopeeData` = ?,`lastSyncAt` = ? WHERE `id` = ?"

      // Positions 1 to 24 are bound exactly as in the insert adapter. A column added to one bind
      // method must be added to the other and to both SQL strings.
      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.imageUrl)
        statement.bindText(5, entity.images)
        // currentPrice is a non-null Double and is bound directly. Only oldPrice among the two
        // prices can be NULL.
        statement.bindDouble(6, entity.currentPrice)
        val _tmpOldPrice: Double? = entity.oldPrice
        if (_tmpOldPrice == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpOldPrice)
        }
        statement.bindLong(8, entity.discount.toLong())
        statement.bindText(9, entity.category)
        statement.bindText(10, entity.offerUrl)
        statement.bindText(11, entity.status)
        // Same 1/0 encoding as in the insert adapter, so a row written by either path reads back
        // the same way.
        val _tmp: Int = if (entity.featured) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        val _tmp_1: Int = if (entity.isActive) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
        statement.bindLong(15, entity.createdAt)
        statement.bindLong(16, entity.updatedAt)
        val _tmpShopeeItemId: String? = entity.shopeeItemId
        if (_tmpShopeeItemId == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpShopeeItemId)
        }
        val _tmpShopeeShopId: String? = entity.shopeeShopId
        if (_tmpShopeeShopId == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpShopeeShopId)
        }
        val _tmpCommissionRate: Double? = entity.commissionRate
        if (_tmpCommissionRate == null) {
          statement.bindNull(19)
        } else {
          statement.bindDouble(19, _tmpCommissionRate)
        }
        val _tmpRating: Double? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(20)
        } else {
          statement.bindDouble(20, _tmpRating)
        }
        val _tmpSalesCount: Int? = entity.salesCount
        if (_tmpSalesCount == null) {
          statement.bindNull(21)
        } else {
          statement.bindLong(21, _tmpSalesCount.toLong())
        }
        val _tmpShopName: String? = entity.shopName
        if (_tmpShopName == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpShopName)
        }
        val _tmpExtraShopeeData: String? = entity.extraShopeeData
        if (_tmpExtraShopeeData == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpExtraShopeeData)
        }
        val _tmpLastSyncAt: Long? = entity.lastSyncAt
        if (_tmpLastSyncAt == null) {
          statement.bindNull(24)
        } else {
          statement.bindLong(24, _tmpLastSyncAt)
        }
        // Position 25 fills WHERE `id` = ? with the same id bound at position 1. The SET of `id`
        // therefore always writes back the value the row already has.
        statement.bindText(25, entity.id)
      }
    }
  }

  /**
   * The flags false and true mean a writable connection inside a transaction. Because of OR
   * REPLACE, inserting a product with an id that is already present replaces the whole stored row.
   */
  public override suspend fun insertProduct(product: ProductEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductEntity.insert(_connection, product)
  }

  /**
   * All entities are written inside one transaction, so an exception part-way through rolls back
   * the rows already inserted. An empty list writes nothing. If two entities in the list share an
   * id, the later one replaces the earlier, so the last one in list order is the one kept.
   */
  public override suspend fun insertAll(products: List<ProductEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductEntity.insert(_connection, products)
  }

  /**
   * The changed-row count from handle is dropped. An entity whose id is not in the table leaves
   * the database unchanged and returns normally.
   */
  public override suspend fun updateProduct(product: ProductEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfProductEntity.handle(_connection, product)
  }

  /**
   * Returns a Flow that runs the query when it is collected and again after each change to the
   * tables named in the array, emitting a new list each time. The false argument means each run is
   * not wrapped in a transaction. An empty table or no matching rows emits an empty list, never
   * null.
   */
  public override fun getActiveProducts(): Flow<List<ProductEntity>> {
    // Only rows with isActive = 1 and isArchived = 0 pass, newest createdAt first. Rows with equal
    // createdAt have no defined order between them.
    val _sql: String = "SELECT * FROM products WHERE isActive = 1 AND isArchived = 0 ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // try/finally closes the prepared statement even when a column lookup or a row read throws.
      // Without it, a failed run would leave the statement open on the borrowed connection.
      try {
        // Column positions are found by name once, before the row loop, and reused for every row.
        // getColumnIndexOrThrow throws if a name is missing from the result set, so a renamed
        // column fails here and not halfway through a row.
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
        // The list grows one entity per row. It is returned as it stands, so its order is the
        // ORDER BY order.
        val _result: MutableList<ProductEntity> = mutableListOf()
        // step moves to the next row and returns false once the rows run out, so zero rows skip
        // the loop body entirely.
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: String
          // Non-null columns are read without an isNull check, because the entity fields they fill
          // are non-nullable Strings.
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
          // The price is read as a Double. An integer stored in this column is still returned as a
          // floating-point value.
          _tmpCurrentPrice = _stmt.getDouble(_columnIndexOfCurrentPrice)
          // Nullable columns are tested with isNull before reading, because getDouble returns a
          // plain Double and cannot report NULL itself. The test keeps "no old price" apart from
          // an old price of 0.0.
          val _tmpOldPrice: Double?
          if (_stmt.isNull(_columnIndexOfOldPrice)) {
            _tmpOldPrice = null
          } else {
            _tmpOldPrice = _stmt.getDouble(_columnIndexOfOldPrice)
          }
          val _tmpDiscount: Int
          // The value is read as a 64-bit Long and narrowed with toInt. Values written from an Int
          // pass through unchanged; anything beyond the Int range would keep only its low 32 bits.
          _tmpDiscount = _stmt.getLong(_columnIndexOfDiscount).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpOfferUrl: String
          _tmpOfferUrl = _stmt.getText(_columnIndexOfOfferUrl)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpFeatured: Boolean
          val _tmp: Int
          // Any nonzero integer reads as true. A stored 1 gives true, 0 gives false, and a stored
          // 2 would also give true.
          _tmp = _stmt.getLong(_columnIndexOfFeatured).toInt()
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
          // createdAt and updatedAt are non-null Longs. They are read as stored, with no
          // conversion to a date type.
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
            // salesCount is the nullable Int column. It gets the isNull test first and then the
            // same Long-to-Int narrowing as discount.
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
          // Arguments are passed by position in table-column order. If the ProductEntity
          // constructor order changes, this call and the matching calls in every other read method
          // must change too, or values of the same type land in the wrong fields.
          _item = ProductEntity(_tmpId,_tmpName,_tmpDescription,_tmpImageUrl,_tmpImages,_tmpCurrentPrice,_tmpOldPrice,_tmpDiscount,_tmpCategory,_tmpOfferUrl,_tmpStatus,_tmpFeatured,_tmpIsActive,_tmpIsArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpShopeeItemId,_tmpShopeeShopId,_tmpCommissionRate,_tmpRating,_tmpSalesCount,_tmpShopName,_tmpExtraShopeeData,_tmpLastSyncAt)
          _result.add(_item)
        }
        // As the last expression of the try block, the list becomes the lambda's result, and
        // createFlow emits it.
        _result
      } finally {
        // Runs after the list is built or after an exception, so a statement is never left open
        // across Flow re-runs.
        _stmt.close()
      }
    }
  }

  /**
   * Applies the same active filter and ordering as getActiveProducts, limited to rows whose
   * category equals the argument exactly. In SQLite, `=` on text is case-sensitive under the
   * default collation, so 'Phones' does not match 'phones'.
   */
  public override fun getActiveProductsByCategory(category: String): Flow<List<ProductEntity>> {
    val _sql: String = "SELECT * FROM products WHERE isActive = 1 AND isArchived = 0 AND category = ? ORDER BY createdAt DESC"
    // Every re-run caused by a table change prepares a new statement. The category is therefore
    // bound again each time, and the Flow keeps filtering by the value passed when it was created.
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The SQL has a single placeholder, so index 1 is the only one bound. It is bound before
        // any column lookup or step.
        _stmt.bindText(_argIndex, category)
        // Same name-to-index lookup as in the other entity reads. The column list here must match
        // the entity fields exactly.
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
        // Every row that passes the category filter becomes one list element. A category with no
        // rows emits an empty list.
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
          // Builds the entity in the same positional order as getActiveProducts. The category read
          // back always equals the argument, because of the WHERE clause.
          _item = ProductEntity(_tmpId,_tmpName,_tmpDescription,_tmpImageUrl,_tmpImages,_tmpCurrentPrice,_tmpOldPrice,_tmpDiscount,_tmpCategory,_tmpOfferUrl,_tmpStatus,_tmpFeatured,_tmpIsActive,_tmpIsArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpShopeeItemId,_tmpShopeeShopId,_tmpCommissionRate,_tmpRating,_tmpSalesCount,_tmpShopName,_tmpExtraShopeeData,_tmpLastSyncAt)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed whether or not the read succeeded.
        _stmt.close()
      }
    }
  }

  /**
   * Keeps active, non-archived rows in which the query text appears anywhere in name, description
   * or category. For example, the query "ear" becomes the pattern '%ear%' and matches a name such
   * as "Wireless Earbuds", because SQLite's LIKE ignores case for ASCII letters by default. An
   * empty query gives '%%', which matches any non-null text, so the Flow then emits every active
   * product.
   */
  public override fun searchActiveProducts(query: String): Flow<List<ProductEntity>> {
    // trimMargin removes everything up to and including each '|' and drops the blank first and
    // last lines. The spaces and newlines that remain do not change how SQLite parses the
    // statement.
    val _sql: String = """
        |
        |        SELECT * FROM products 
        |        WHERE isActive = 1 AND isArchived = 0 
        |          AND (name LIKE '%' || ? || '%' OR description LIKE '%' || ? || '%' OR category LIKE '%' || ? || '%')
        |        ORDER BY createdAt DESC
        |    
        """.trimMargin()
    // Like the other Flow reads, it re-runs after any change to `products`, so edits to names or
    // descriptions change the search results without a new call.
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite numbers the ? placeholders from left to right, and each one needs its own bind.
        // The same text is therefore bound three times, once for each LIKE. A '%' or '_' typed
        // into the query acts as a wildcard, because no ESCAPE clause is given.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        // The column lookup starts only after all three binds. The order of binding and lookup
        // does not affect the result, but both must happen before the first step.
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
        // A row appears once even when it matches in more than one column, because the three LIKE
        // tests are joined with OR inside a single WHERE.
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
          // Positional construction, the same as in the other reads. The search result holds
          // complete entities, not just the matched fields.
          _item = ProductEntity(_tmpId,_tmpName,_tmpDescription,_tmpImageUrl,_tmpImages,_tmpCurrentPrice,_tmpOldPrice,_tmpDiscount,_tmpCategory,_tmpOfferUrl,_tmpStatus,_tmpFeatured,_tmpIsActive,_tmpIsArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpShopeeItemId,_tmpShopeeShopId,_tmpCommissionRate,_tmpRating,_tmpSalesCount,_tmpShopName,_tmpExtraShopeeData,_tmpLastSyncAt)
          _result.add(_item)
        }
        // The collected list is the value emitted for this run of the Flow.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot lookup. The flags true and false mean a read-only connection and no transaction. It
   * returns null when no row has this id; LIMIT 1 lets SQLite stop at the first match.
   */
  public override suspend fun getProductById(id: String): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE id = ? LIMIT 1"
    // The result of the lambda is returned directly from the suspend call, so the caller gets the
    // entity or null with no Flow involved.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as text and compared with `=`, so the match is exact and, under the
        // default collation, case-sensitive.
        _stmt.bindText(_argIndex, id)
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
        val _result: ProductEntity?
        if (_stmt.step()) {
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
          // The row is mapped the same way as in the list reads, so a single lookup and a list
          // read return equal entities for the same row.
          _result = ProductEntity(_tmpId,_tmpName,_tmpDescription,_tmpImageUrl,_tmpImages,_tmpCurrentPrice,_tmpOldPrice,_tmpDiscount,_tmpCategory,_tmpOfferUrl,_tmpStatus,_tmpFeatured,_tmpIsActive,_tmpIsArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpShopeeItemId,_tmpShopeeShopId,_tmpCommissionRate,_tmpRating,_tmpSalesCount,_tmpShopName,_tmpExtraShopeeData,_tmpLastSyncAt)
        } else {
          // The missing-row case is the only path that yields null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a row by its shopeeItemId. If several rows share the value, LIMIT 1 with no ORDER BY
   * returns one of them without a defined choice. Rows whose shopeeItemId is NULL never match,
   * because NULL = ? is never true.
   */
  public override suspend fun getProductByShopeeItemId(shopeeItemId: String): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE shopeeItemId = ? LIMIT 1"
    // Read-only and outside a transaction, like getProductById. Two calls made while a write is in
    // between can see different rows.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A non-null String is bound as text. A lookup value that differs only in letter case
        // finds nothing under the default collation.
        _stmt.bindText(_argIndex, shopeeItemId)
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
        val _result: ProductEntity?
        if (_stmt.step()) {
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
          // The returned entity holds the row's own id, which callers can then pass to the
          // id-based update and delete methods.
          _result = ProductEntity(_tmpId,_tmpName,_tmpDescription,_tmpImageUrl,_tmpImages,_tmpCurrentPrice,_tmpOldPrice,_tmpDiscount,_tmpCategory,_tmpOfferUrl,_tmpStatus,_tmpFeatured,_tmpIsActive,_tmpIsArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpShopeeItemId,_tmpShopeeShopId,_tmpCommissionRate,_tmpRating,_tmpSalesCount,_tmpShopName,_tmpExtraShopeeData,_tmpLastSyncAt)
        } else {
          // No match gives null and does not throw.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every row once, with no filter and no ORDER BY. Archived and inactive products are
   * included, and the order is whatever SQLite returns. Unlike getAllProductsAdmin, it does not
   * watch for later changes.
   */
  public override suspend fun getAllProductsList(): List<ProductEntity> {
    val _sql: String = "SELECT * FROM products"
    // Read-only, single run. The whole table is loaded into memory at once, so the list size
    // equals the row count at the time of the call.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        // Each row becomes one entity. An empty table returns an empty list.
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
          // The same positional construction as in the other reads, so entities from this list
          // compare equal to those from the Flow reads for the same row data.
          _item = ProductEntity(_tmpId,_tmpName,_tmpDescription,_tmpImageUrl,_tmpImages,_tmpCurrentPrice,_tmpOldPrice,_tmpDiscount,_tmpCategory,_tmpOfferUrl,_tmpStatus,_tmpFeatured,_tmpIsActive,_tmpIsArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpShopeeItemId,_tmpShopeeShopId,_tmpCommissionRate,_tmpRating,_tmpSalesCount,_tmpShopName,_tmpExtraShopeeData,_tmpLastSyncAt)
          _result.add(_item)
        }
        // The mutable list is returned as the List<ProductEntity> result.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow version of getProductById. It emits the row or null and emits again after any change to
   * the `products` table. Changes to other rows also trigger a re-run, so collectors can receive
   * the same value twice. After the product is deleted, the next value emitted is null.
   */
  public override fun observeProductById(id: String): Flow<ProductEntity?> {
    val _sql: String = "SELECT * FROM products WHERE id = ? LIMIT 1"
    // The table name array is what links this Flow to changes. A write to `products` from any
    // method in this class causes a new query run.
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is captured when the Flow is created and bound again on every run.
        _stmt.bindText(_argIndex, id)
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
        val _result: ProductEntity?
        if (_stmt.step()) {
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
          // Built from the current row on each run, so every emission is a new entity and not the
          // earlier object updated in place.
          _result = ProductEntity(_tmpId,_tmpName,_tmpDescription,_tmpImageUrl,_tmpImages,_tmpCurrentPrice,_tmpOldPrice,_tmpDiscount,_tmpCategory,_tmpOfferUrl,_tmpStatus,_tmpFeatured,_tmpIsActive,_tmpIsArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpShopeeItemId,_tmpShopeeShopId,_tmpCommissionRate,_tmpRating,_tmpSalesCount,_tmpShopName,_tmpExtraShopeeData,_tmpLastSyncAt)
        } else {
          // This null is emitted to collectors when no row has the id.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Watches every row, including inactive and archived ones, with the newest updatedAt first. Each
   * of the four update methods below sets updatedAt, so a product changed through them moves to
   * the front when the caller passes a newer timestamp than the others hold.
   */
  public override fun getAllProductsAdmin(): Flow<List<ProductEntity>> {
    val _sql: String = "SELECT * FROM products ORDER BY updatedAt DESC"
    // Re-runs after every change to `products`, so any toggle or edit made through this class is
    // reflected in the next emitted list.
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        // No WHERE clause, so every stored row is converted, whatever its flags and status.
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
          // The entity carries isActive, isArchived and status as stored, which lets callers tell
          // archived, inactive and active products apart.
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
   * One-shot count of all rows, whatever their flags, read on a read-only connection.
   */
  public override suspend fun getTotalProductsCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM products"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) without GROUP BY produces one row, even for an empty table where the value is
        // 0. The fallback of 0 therefore gives the same answer an empty table would.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only result column. The 64-bit count is narrowed to Int.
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
   * Uses the same filter as getActiveProducts, so the count equals the size of that list at the
   * time of the read.
   */
  public override suspend fun getActiveProductsCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM products WHERE isActive = 1 AND isArchived = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // A single step reads the single count row; the else branch returns 0 if no row comes
        // back.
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
   * Counts rows with isArchived = 1, whatever isActive holds. Inactive rows that are not archived
   * fall into neither this count nor the active count. For example, 10 rows with 6 active and 3
   * archived leave 1 that is counted by neither.
   */
  public override suspend fun getArchivedProductsCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM products WHERE isArchived = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // The same single-row read as the other counts, narrowed to Int.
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
   * Sets isActive and keeps the text status in step within one statement. true gives isActive = 1
   * and status 'ACTIVE'; false gives 0 and 'INACTIVE'. isArchived is not touched, so an archived
   * row set active still fails the active filters. An unknown id updates no rows and raises no
   * error.
   */
  public override suspend fun updateProductStatus(
    id: String,
    isActive: Boolean,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET isActive = ?, status = CASE WHEN ? = 1 THEN 'ACTIVE' ELSE 'INACTIVE' END, updatedAt = ? WHERE id = ?"
    // The statement is prepared on the writable, transactional connection that performSuspending
    // provides for this call.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The flag is bound twice because the SQL has two placeholders for it: one sets the column
      // and one is tested in the CASE. SQLite does not reuse the value of a positional ?.
      val _tmp: Int = if (isActive) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      // Binding 1 here makes the CASE test `1 = 1` true, which picks 'ACTIVE'. Binding 0 picks
      // 'INACTIVE'.
      val _tmp_1: Int = if (isActive) 1 else 0
      _stmt.bindLong(_argIndex, _tmp_1.toLong())
      _argIndex = 3
      // The caller supplies updatedAt; this method does not read a clock. getAllProductsAdmin
      // orders by this value.
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 4
      // The id goes last, matching the fourth placeholder in WHERE id = ?.
      _stmt.bindText(_argIndex, id)
      // One step runs the UPDATE. Its result is not checked, so the number of changed rows is not
      // reported.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * true gives isArchived = 1 and status 'ARCHIVED'. false gives isArchived = 0 and status
   * 'ACTIVE' whatever isActive holds, so a row that was inactive before archiving reads status
   * 'ACTIVE' after it is restored, while isActive stays 0.
   */
  public override suspend fun updateProductArchived(
    id: String,
    isArchived: Boolean,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET isArchived = ?, status = CASE WHEN ? = 1 THEN 'ARCHIVED' ELSE 'ACTIVE' END, updatedAt = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Bound twice for the same reason as in updateProductStatus: one value for the column and
      // one for the CASE test.
      val _tmp: Int = if (isArchived) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      val _tmp_1: Int = if (isArchived) 1 else 0
      _stmt.bindLong(_argIndex, _tmp_1.toLong())
      _argIndex = 3
      // Any change of the archive flag also moves updatedAt, so the row changes position in
      // getAllProductsAdmin.
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 4
      _stmt.bindText(_argIndex, id)
      // Runs inside the transaction that performSuspending opened, which commits when the lambda
      // returns normally.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Changes only featured and updatedAt. status, isActive and isArchived stay as they are, so
   * featuring does not change whether a product passes the active filters.
   */
  public override suspend fun updateProductFeatured(
    id: String,
    isFeatured: Boolean,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET featured = ?, updatedAt = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Stored with the same 1/0 encoding that the read methods decode as nonzero means true.
      val _tmp: Int = if (isFeatured) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      // A single step executes the update; an id with no row changes nothing.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces only offerUrl and updatedAt. The new text is bound as it is, with no checks on its
   * format.
   */
  public override suspend fun updateProductOfferUrl(
    id: String,
    offerUrl: String,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET offerUrl = ?, updatedAt = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // offerUrl is a non-null String, so it is bound as text with no null path.
      _stmt.bindText(_argIndex, offerUrl)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      // The UPDATE runs once here and the statement is closed in finally.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes the row with this id inside a write transaction. An unknown id deletes nothing and
   * raises no error. Every Flow built by createFlow on `products` then re-runs, so
   * observeProductById emits null for the removed id.
   */
  public override suspend fun deleteProductById(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM products WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The only placeholder, so it is bound at index 1.
      _stmt.bindText(_argIndex, id)
      // One step executes the DELETE; the statement produces no result rows to read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Static helper attached to the class and not to an instance, so it can be queried without a
   * database.
   */
  public companion object {
    /**
     * Returns an empty list: no type converter classes are needed, because every ProductEntity
     * field is bound and read with the built-in text, long and double calls above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
