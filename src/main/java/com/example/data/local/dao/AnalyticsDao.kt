/*
 * Declares Room queries over analytics_events for inserting events, counting them by type, ranking
 * products by click or view count, and streaming the newest events. The ranking queries group by
 * productId, skip events with no productId, and map each group to a ProductStatSummary.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.ProductStatSummary
import com.example.data.local.entity.AnalyticsEventEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AnalyticsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvent(event: AnalyticsEventEntity)

    /**
     * COUNT(*) always returns one row, so a type with no events yields 0.
     */
    @Query("SELECT COUNT(*) FROM analytics_events WHERE eventType = :type")
    suspend fun getEventCountByType(type: String): Int

    @Query("SELECT COUNT(*) FROM analytics_events WHERE eventType = 'CLICK_OFFER'")
    suspend fun getTotalOfferClicks(): Int

    @Query("SELECT COUNT(*) FROM analytics_events WHERE eventType = 'VIEW_PRODUCT'")
    suspend fun getTotalProductViews(): Int

    // Aggregated product stats for top clicks
    @Query("SELECT productId, productName, COUNT(*) as eventCount FROM analytics_events WHERE eventType = 'CLICK_OFFER' AND productId IS NOT NULL GROUP BY productId ORDER BY eventCount DESC LIMIT :limit")
    suspend fun getTopClickedProducts(limit: Int = 5): List<ProductStatSummary>

    /**
     * Like the click ranking, ties in eventCount come back in no defined order, and productName is
     * taken from whichever row of the group SQLite picks.
     */
    @Query("SELECT productId, productName, COUNT(*) as eventCount FROM analytics_events WHERE eventType = 'VIEW_PRODUCT' AND productId IS NOT NULL GROUP BY productId ORDER BY eventCount DESC LIMIT :limit")
    suspend fun getTopViewedProducts(limit: Int = 5): List<ProductStatSummary>

    /**
     * Emits again whenever analytics_events changes, newest timestamp first, with at most limit
     * rows and 25 by default.
     */
    @Query("SELECT * FROM analytics_events ORDER BY timestamp DESC LIMIT :limit")
    fun getRecentEvents(limit: Int = 25): Flow<List<AnalyticsEventEntity>>
}
