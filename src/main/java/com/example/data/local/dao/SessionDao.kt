package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.SessionEntity

@Dao
interface SessionDao {
    /**
     * A token that is already stored replaces the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSession(session: SessionEntity)

    /**
     * The most recently created session still marked active, or null when there is none.
     */
    @Query("SELECT * FROM sessions WHERE isActive = 1 ORDER BY createdAt DESC LIMIT 1")
    suspend fun getLatestActiveSession(): SessionEntity?

    @Query("UPDATE sessions SET isActive = 0 WHERE token = :token")
    suspend fun deactivateSession(token: String)

    /**
     * Rows are kept, only marked inactive.
     */
    @Query("UPDATE sessions SET isActive = 0")
    suspend fun deactivateAllSessions()

    @Query("DELETE FROM sessions")
    suspend fun deleteAllSessions()
}
