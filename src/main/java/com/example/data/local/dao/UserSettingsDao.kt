package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.UserSettingsEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserSettingsDao {
    @Query("SELECT * FROM user_settings WHERE userId = :userId LIMIT 1")
    suspend fun getSettingsForUser(userId: String): UserSettingsEntity?

    /**
     * Emits null while the user has no settings row, and again on every write to user_settings.
     */
    @Query("SELECT * FROM user_settings WHERE userId = :userId LIMIT 1")
    fun observeSettingsForUser(userId: String): Flow<UserSettingsEntity?>

    /**
     * One row per userId: writing settings for a stored user replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateSettings(settings: UserSettingsEntity)

    @Query("DELETE FROM user_settings")
    suspend fun deleteAllUserSettings()
}
