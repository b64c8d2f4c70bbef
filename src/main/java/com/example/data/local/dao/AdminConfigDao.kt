/*
 * Declares Room access to the admin_configs key-value table. It covers an upsert, a lookup by
 * configKey, a Flow of every row that re-emits when the table changes, and a delete by key.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.AdminConfigEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AdminConfigDao {
    /**
     * On a key or unique conflict the stored row is replaced, so writing an existing key
     * overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setConfig(config: AdminConfigEntity)

    @Query("SELECT * FROM admin_configs WHERE configKey = :key LIMIT 1")
    suspend fun getConfig(key: String): AdminConfigEntity?

    @Query("SELECT * FROM admin_configs")
    fun getAllConfigs(): Flow<List<AdminConfigEntity>>

    @Query("DELETE FROM admin_configs WHERE configKey = :key")
    suspend fun deleteConfig(key: String)
}
