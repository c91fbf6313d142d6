/*
 * Room access to the detections table. It covers inserts, Flow streams that re-emit on table
 * changes, one-shot time-range and per-aircraft reads, and pruning by age.
 */
package com.lanvavo.detector.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DetectionDao {
    @Insert
    suspend fun insert(item: DetectionEntity): Long

    /**
     * Newest first, capped at limit rows.
     */
    @Query("SELECT * FROM detections ORDER BY detectedAt DESC LIMIT :limit")
    fun observeRecent(limit: Int): Flow<List<DetectionEntity>>

    @Query("SELECT * FROM detections WHERE detectedAt >= :since ORDER BY detectedAt ASC")
    fun observeSince(since: Long): Flow<List<DetectionEntity>>

    /**
     * BETWEEN includes both ends, so rows stamped exactly at from or to are returned.
     */
    @Query("SELECT * FROM detections WHERE detectedAt BETWEEN :from AND :to ORDER BY detectedAt ASC")
    suspend fun rangeOnce(from: Long, to: Long): List<DetectionEntity>

    @Query("SELECT * FROM detections WHERE regionId = :regionId AND detectedAt BETWEEN :from AND :to ORDER BY detectedAt ASC")
    suspend fun rangeRegionOnce(regionId: String, from: Long, to: Long): List<DetectionEntity>

    /**
     * Newest first, capped at 1000 rows unless the caller passes another limit.
     */
    @Query("SELECT * FROM detections WHERE icao24 = :icao24 ORDER BY detectedAt DESC LIMIT :limit")
    suspend fun historyForIcao24(icao24: String, limit: Int = 1000): List<DetectionEntity>

    @Query("SELECT COUNT(*) FROM detections WHERE icao24 = :icao24")
    suspend fun countForIcao24(icao24: String): Int

    /**
     * Returns null when the aircraft has no rows, since MIN over no rows yields NULL.
     */
    @Query("SELECT MIN(detectedAt) FROM detections WHERE icao24 = :icao24")
    suspend fun firstSeenForIcao24(icao24: String): Long?

    @Query("SELECT COUNT(*) FROM detections")
    suspend fun count(): Int

    @Insert
    suspend fun insertAll(items: List<DetectionEntity>)

    /**
     * The comparison is strict less-than, so rows stamped exactly at olderThan are kept.
     */
    @Query("DELETE FROM detections WHERE detectedAt < :olderThan")
    suspend fun pruneOlderThan(olderThan: Long)
}
