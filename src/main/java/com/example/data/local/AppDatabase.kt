/*
 * Declares a Room database of eight entity tables and shares one instance per process, which is
 * built lazily under a lock. Each table is reached through its DAO accessor. With no migrations
 * supplied, a version change drops and recreates every table, losing the stored data.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.local.dao.AdminConfigDao
import com.example.data.local.dao.AnalyticsDao
import com.example.data.local.dao.CategoryDao
import com.example.data.local.dao.FavoriteDao
import com.example.data.local.dao.ProductDao
import com.example.data.local.dao.SessionDao
import com.example.data.local.dao.UserDao
import com.example.data.local.dao.UserSettingsDao
import com.example.data.local.entity.AdminConfigEntity
import com.example.data.local.entity.AnalyticsEventEntity
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.FavoriteEntity
import com.example.data.local.entity.ProductEntity
import com.example.data.local.entity.SessionEntity
import com.example.data.local.entity.UserEntity
import com.example.data.local.entity.UserSettingsEntity

/**
 * Schema export is off, so no schema file is written. Changing an entity needs a higher version,
 * which then wipes the existing data.
 */
@Database(
    entities = [
        ProductEntity::class,
        UserEntity::class,
        SessionEntity::class,
        CategoryEntity::class,
        UserSettingsEntity::class,
        AdminConfigEntity::class,
        AnalyticsEventEntity::class,
        FavoriteEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDao
    abstract fun userDao(): UserDao
    abstract fun sessionDao(): SessionDao
    abstract fun categoryDao(): CategoryDao
    abstract fun userSettingsDao(): UserSettingsDao
    abstract fun adminConfigDao(): AdminConfigDao
    abstract fun analyticsDao(): AnalyticsDao
    abstract fun favoriteDao(): FavoriteDao

    companion object {
        /**
         * Volatile makes a write from one thread visible to threads reading INSTANCE outside the
         * lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Delegates to getDatabase, so both names return the same object.
         */
        fun getInstance(context: Context): AppDatabase = getDatabase(context)

        fun getDatabase(context: Context): AppDatabase {
            // After the first build, the lock-free read returns at once, and only the first calls
            // contend on the companion lock.
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock, so a thread that waited here reuses the instance
                // built by the thread before it.
                INSTANCE?.let { return it }
                // The application context is used so the long-lived singleton keeps no Activity
                // alive.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "kitty_casa_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                // It is stored before returning, so later callers take the lock-free path.
                INSTANCE = instance
                instance
            }
        }
    }
}
