/*
 * Implements AppDatabase for Room: it creates, drops, validates and clears the eight app tables
 * and hands out one lazily built DAO per interface. When the database opens, Room works through
 * the delegate from createOpenDelegate. A fresh file runs createAllTables; an existing file is
 * checked table by table in onValidateSchema; onOpen then starts the invalidation tracker. The
 * same eight table names appear in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, and all five must change together when a table is
 * added or renamed.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.example.data.local.dao.AdminConfigDao
import com.example.data.local.dao.AdminConfigDao_Impl
import com.example.data.local.dao.AnalyticsDao
import com.example.data.local.dao.AnalyticsDao_Impl
import com.example.data.local.dao.CategoryDao
import com.example.data.local.dao.CategoryDao_Impl
import com.example.data.local.dao.FavoriteDao
import com.example.data.local.dao.FavoriteDao_Impl
import com.example.data.local.dao.ProductDao
import com.example.data.local.dao.ProductDao_Impl
import com.example.data.local.dao.SessionDao
import com.example.data.local.dao.SessionDao_Impl
import com.example.data.local.dao.UserDao
import com.example.data.local.dao.UserDao_Impl
import com.example.data.local.dao.UserSettingsDao
import com.example.data.local.dao.UserSettingsDao_Impl
import kotlin.Lazy
import kotlin.reflect.KClass

/**
 * Room's database class for [AppDatabase], loaded by name from Room.databaseBuilder. The CREATE
 * TABLE statements below must match the column names in every DAO's SQL, and the expected
 * TableInfo in onValidateSchema must match the CREATE TABLE statements.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first access and then reused for the life of this database. Kotlin's lazy
   * defaults to synchronized initialisation, so concurrent first calls still share one instance.
   * Every DAO receives this database to run its queries.
   */
  private val _productDao: Lazy<ProductDao> = lazy {
    ProductDao_Impl(this)
  }

  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _sessionDao: Lazy<SessionDao> = lazy {
    SessionDao_Impl(this)
  }

  private val _categoryDao: Lazy<CategoryDao> = lazy {
    CategoryDao_Impl(this)
  }

  private val _userSettingsDao: Lazy<UserSettingsDao> = lazy {
    UserSettingsDao_Impl(this)
  }

  private val _adminConfigDao: Lazy<AdminConfigDao> = lazy {
    AdminConfigDao_Impl(this)
  }

  private val _analyticsDao: Lazy<AnalyticsDao> = lazy {
    AnalyticsDao_Impl(this)
  }

  private val _favoriteDao: Lazy<FavoriteDao> = lazy {
    FavoriteDao_Impl(this)
  }

  /**
   * The open delegate bundles the schema version, the identity hash and the create, drop and
   * validate steps that Room runs against the connection.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version is @Database's version. The identity hash is written to room_master_table and
    // checked on every open.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "9850932171cd99ed890f0e44962d1dd1", "9850932171cd99ed890f0e44962d1dd1") {
      // Runs when the database has no schema yet. IF NOT EXISTS keeps a second run from failing on
      // tables that already exist. Nullable columns simply omit NOT NULL, and flag columns such as
      // isActive and featured are INTEGER.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Products are keyed by the text id with no indices. createdAt, updatedAt and lastSyncAt
        // are INTEGER; the catalogue service converts the same entity fields from epoch
        // milliseconds. Every Shopee-related column from shopeeItemId onward may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `products` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `images` TEXT NOT NULL, `currentPrice` REAL NOT NULL, `oldPrice` REAL, `discount` INTEGER NOT NULL, `category` TEXT NOT NULL, `offerUrl` TEXT NOT NULL, `status` TEXT NOT NULL, `featured` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `shopeeItemId` TEXT, `shopeeShopId` TEXT, `commissionRate` REAL, `rating` REAL, `salesCount` INTEGER, `shopName` TEXT, `extraShopeeData` TEXT, `lastSyncAt` INTEGER, PRIMARY KEY(`id`))")
        // One profile row per userId, because userId is the only primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_profiles` (`userId` TEXT NOT NULL, `username` TEXT NOT NULL, `email` TEXT NOT NULL, `role` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `lastSyncTime` INTEGER NOT NULL, `isGuest` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
        // Sessions are keyed by token rather than userId, so the schema allows several rows for
        // one user; isActive is a separate column that sets no constraint.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`token` TEXT NOT NULL, `refreshToken` TEXT NOT NULL, `userId` TEXT NOT NULL, `email` TEXT NOT NULL, `username` TEXT NOT NULL, `role` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `expiresAt` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`token`))")
        // Categories are keyed by categoryId and carry an INTEGER orderValue for sorting.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `iconKey` TEXT NOT NULL, `orderValue` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))")
        // One settings row per userId. No foreign key ties it to user_profiles, so settings can
        // exist without a profile row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_settings` (`userId` TEXT NOT NULL, `themeMode` TEXT NOT NULL, `accentHue` REAL NOT NULL, `accentLightness` REAL NOT NULL, `isNotificationEnabled` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
        // A plain key/value table: one configValue per configKey, plus an updatedAt stamp.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `admin_configs` (`configKey` TEXT NOT NULL, `configValue` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`configKey`))")
        // Only id, eventType and timestamp are required. productId and productName may be null,
        // which is why a per-product summary's productName can be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `analytics_events` (`id` TEXT NOT NULL, `eventType` TEXT NOT NULL, `productId` TEXT, `productName` TEXT, `category` TEXT, `userId` TEXT, `extraData` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Favorites have their own id as the key and no unique index on (userId, productId), so
        // the schema itself does not stop one user holding duplicate favorites for a product.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `productId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Room keeps the schema's identity hash in this table so it can compare it on the next
        // open.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The row id is fixed at 42, and INSERT OR REPLACE keeps a single row, overwriting it
        // whenever the tables are recreated.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9850932171cd99ed890f0e44962d1dd1')")
      }

      // Room calls this when it rebuilds the schema destructively. It lists the same eight tables
      // but leaves room_master_table alone; the INSERT OR REPLACE in createAllTables then rewrites
      // its hash.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `products`")
        connection.execSQL("DROP TABLE IF EXISTS `user_profiles`")
        connection.execSQL("DROP TABLE IF EXISTS `sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `categories`")
        connection.execSQL("DROP TABLE IF EXISTS `user_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `admin_configs`")
        connection.execSQL("DROP TABLE IF EXISTS `analytics_events`")
        connection.execSQL("DROP TABLE IF EXISTS `favorites`")
      }

      // Nothing runs after first creation, so no seed rows exist until the app writes them.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts change tracking on this connection, so observers of the tables named in
      // createInvalidationTracker are notified after writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step. This schema declares no FTS tables, so the call has no FTS
      // triggers of its own to remove.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No post-migration work is needed, because none of these tables has data fixes or triggers
      // to restore.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Compares each table as SQLite reports it with the expected structure, in the same order as
      // createAllTables. It stops at the first mismatch and returns false with an Expected/Found
      // message naming the table and its entity class. It returns true only if all eight tables
      // match, and on false Room refuses to open the database.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsProducts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQLite type, notNull, primary-key position and default. Here
        // id is TEXT, not null, at position 1 as the sole key column; 0 means the column is not
        // part of the key, and no default value is expected.
        _columnsProducts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("images", TableInfo.Column("images", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("currentPrice", TableInfo.Column("currentPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // oldPrice has notNull false, matching the CREATE statement where it lacks NOT NULL;
        // flipping either side alone fails validation.
        _columnsProducts.put("oldPrice", TableInfo.Column("oldPrice", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("discount", TableInfo.Column("discount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("offerUrl", TableInfo.Column("offerUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("featured", TableInfo.Column("featured", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("isArchived", TableInfo.Column("isArchived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // From shopeeItemId to lastSyncAt every column is nullable, mirroring the tail of the
        // products CREATE statement.
        _columnsProducts.put("shopeeItemId", TableInfo.Column("shopeeItemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("shopeeShopId", TableInfo.Column("shopeeShopId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("commissionRate", TableInfo.Column("commissionRate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("rating", TableInfo.Column("rating", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("salesCount", TableInfo.Column("salesCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("shopName", TableInfo.Column("shopName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("extraShopeeData", TableInfo.Column("extraShopeeData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("lastSyncAt", TableInfo.Column("lastSyncAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys or indices are expected. Adding an index to the entity therefore needs a
        // matching entry here and in the CREATE statement.
        val _foreignKeysProducts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProducts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProducts: TableInfo = TableInfo("products", _columnsProducts, _foreignKeysProducts, _indicesProducts)
        // Reads the live table's columns, foreign keys and indices from the open connection.
        val _existingProducts: TableInfo = read(connection, "products")
        // TableInfo equality covers the table name, the columns (type, nullability, key position)
        // and the foreign keys and indices. A renamed column, a changed type or an extra index all
        // fail this test.
        if (!_infoProducts.equals(_existingProducts)) {
          // The message names the table and entity class, then prints the expected and the found
          // structure for diagnosis.
          return RoomOpenDelegate.ValidationResult(false, """products(com.example.data.local.entity.ProductEntity).
              | Expected:
              |""".trimMargin() + _infoProducts + """
              |
              | Found:
              |""".trimMargin() + _existingProducts)
        }

        // Same check for user_profiles, whose only key is userId and whose seven columns are all
        // NOT NULL.
        val _columnsUserProfiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserProfiles.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfiles.put("username", TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfiles.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfiles.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfiles.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfiles.put("lastSyncTime", TableInfo.Column("lastSyncTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfiles.put("isGuest", TableInfo.Column("isGuest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserProfiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserProfiles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserProfiles: TableInfo = TableInfo("user_profiles", _columnsUserProfiles, _foreignKeysUserProfiles, _indicesUserProfiles)
        val _existingUserProfiles: TableInfo = read(connection, "user_profiles")
        if (!_infoUserProfiles.equals(_existingUserProfiles)) {
          return RoomOpenDelegate.ValidationResult(false, """user_profiles(com.example.data.local.entity.UserEntity).
              | Expected:
              |""".trimMargin() + _infoUserProfiles + """
              |
              | Found:
              |""".trimMargin() + _existingUserProfiles)
        }

        // sessions is checked with token at key position 1; refreshToken is NOT NULL here, so the
        // session can never store null for it.
        val _columnsSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSessions.put("token", TableInfo.Column("token", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("refreshToken", TableInfo.Column("refreshToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("username", TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("expiresAt", TableInfo.Column("expiresAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSessions: TableInfo = TableInfo("sessions", _columnsSessions, _foreignKeysSessions, _indicesSessions)
        val _existingSessions: TableInfo = read(connection, "sessions")
        if (!_infoSessions.equals(_existingSessions)) {
          return RoomOpenDelegate.ValidationResult(false, """sessions(com.example.data.local.entity.SessionEntity).
              | Expected:
              |""".trimMargin() + _infoSessions + """
              |
              | Found:
              |""".trimMargin() + _existingSessions)
        }

        // categories is checked with categoryId as the sole key and orderValue as a required
        // INTEGER.
        val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCategories.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("iconKey", TableInfo.Column("iconKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("orderValue", TableInfo.Column("orderValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCategories: TableInfo = TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories)
        val _existingCategories: TableInfo = read(connection, "categories")
        if (!_infoCategories.equals(_existingCategories)) {
          return RoomOpenDelegate.ValidationResult(false, """categories(com.example.data.local.entity.CategoryEntity).
              | Expected:
              |""".trimMargin() + _infoCategories + """
              |
              | Found:
              |""".trimMargin() + _existingCategories)
        }

        // user_settings is checked with accentHue and accentLightness as required REAL columns.
        val _columnsUserSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserSettings.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("themeMode", TableInfo.Column("themeMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("accentHue", TableInfo.Column("accentHue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("accentLightness", TableInfo.Column("accentLightness", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("isNotificationEnabled", TableInfo.Column("isNotificationEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserSettings: TableInfo = TableInfo("user_settings", _columnsUserSettings, _foreignKeysUserSettings, _indicesUserSettings)
        val _existingUserSettings: TableInfo = read(connection, "user_settings")
        if (!_infoUserSettings.equals(_existingUserSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """user_settings(com.example.data.local.entity.UserSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoUserSettings + """
              |
              | Found:
              |""".trimMargin() + _existingUserSettings)
        }

        // admin_configs is checked with configKey as the key; configValue must be non-null text.
        val _columnsAdminConfigs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAdminConfigs.put("configKey", TableInfo.Column("configKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfigs.put("configValue", TableInfo.Column("configValue", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfigs.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAdminConfigs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAdminConfigs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAdminConfigs: TableInfo = TableInfo("admin_configs", _columnsAdminConfigs, _foreignKeysAdminConfigs, _indicesAdminConfigs)
        val _existingAdminConfigs: TableInfo = read(connection, "admin_configs")
        if (!_infoAdminConfigs.equals(_existingAdminConfigs)) {
          return RoomOpenDelegate.ValidationResult(false, """admin_configs(com.example.data.local.entity.AdminConfigEntity).
              | Expected:
              |""".trimMargin() + _infoAdminConfigs + """
              |
              | Found:
              |""".trimMargin() + _existingAdminConfigs)
        }

        // analytics_events is checked with productId, productName, category, userId and extraData
        // nullable, exactly as in its CREATE statement.
        val _columnsAnalyticsEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAnalyticsEvents.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("eventType", TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("productId", TableInfo.Column("productId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("productName", TableInfo.Column("productName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("category", TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("userId", TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("extraData", TableInfo.Column("extraData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAnalyticsEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAnalyticsEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAnalyticsEvents: TableInfo = TableInfo("analytics_events", _columnsAnalyticsEvents, _foreignKeysAnalyticsEvents, _indicesAnalyticsEvents)
        val _existingAnalyticsEvents: TableInfo = read(connection, "analytics_events")
        if (!_infoAnalyticsEvents.equals(_existingAnalyticsEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """analytics_events(com.example.data.local.entity.AnalyticsEventEntity).
              | Expected:
              |""".trimMargin() + _infoAnalyticsEvents + """
              |
              | Found:
              |""".trimMargin() + _existingAnalyticsEvents)
        }

        // favorites is the last table checked; userId and productId are required but not part of
        // the key.
        val _columnsFavorites: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavorites.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFavorites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFavorites: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFavorites: TableInfo = TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites)
        val _existingFavorites: TableInfo = read(connection, "favorites")
        if (!_infoFavorites.equals(_existingFavorites)) {
          return RoomOpenDelegate.ValidationResult(false, """favorites(com.example.data.local.entity.FavoriteEntity).
              | Expected:
              |""".trimMargin() + _infoFavorites + """
              |
              | Found:
              |""".trimMargin() + _existingFavorites)
        }
        // Reached only after all eight tables match, so the open proceeds.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No FTS shadow tables or views exist, so both maps stay empty, and all eight tables are tracked
   * by name for change notifications.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "products", "user_profiles", "sessions", "categories", "user_settings", "admin_configs", "analytics_events", "favorites")
  }

  /**
   * Deletes every row from the eight tables but keeps the tables themselves. The false flag
   * reflects that none of them declares foreign keys.
   */
  public override fun clearAllTables() {
    super.performClear(false, "products", "user_profiles", "sessions", "categories", "user_settings", "admin_configs", "analytics_events", "favorites")
  }

  /**
   * Each DAO is mapped to the converter classes it requires. Room uses this map to check that any
   * converter a DAO needs was supplied when the database was built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ProductDao::class, ProductDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SessionDao::class, SessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CategoryDao::class, CategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserSettingsDao::class, UserSettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdminConfigDao::class, AdminConfigDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AnalyticsDao::class, AnalyticsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoriteDao::class, FavoriteDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are registered.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * The list of automatic migrations is empty, so a later schema version needs hand-written
   * migrations or destructive rebuilding.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same ProductDao instance on every call, created on the first one.
   */
  public override fun productDao(): ProductDao = _productDao.value

  /**
   * Returns the shared UserDao, built lazily on first use.
   */
  public override fun userDao(): UserDao = _userDao.value

  /**
   * Returns the shared SessionDao, built lazily on first use.
   */
  public override fun sessionDao(): SessionDao = _sessionDao.value

  /**
   * Returns the shared CategoryDao, built lazily on first use.
   */
  public override fun categoryDao(): CategoryDao = _categoryDao.value

  /**
   * Returns the shared UserSettingsDao, built lazily on first use.
   */
  public override fun userSettingsDao(): UserSettingsDao = _userSettingsDao.value

  /**
   * Returns the shared AdminConfigDao, built lazily on first use.
   */
  public override fun adminConfigDao(): AdminConfigDao = _adminConfigDao.value

  /**
   * Returns the shared AnalyticsDao, built lazily on first use.
   */
  public override fun analyticsDao(): AnalyticsDao = _analyticsDao.value

  /**
   * Returns the shared FavoriteDao, built lazily on first use.
   */
  public override fun favoriteDao(): FavoriteDao = _favoriteDao.value
}
