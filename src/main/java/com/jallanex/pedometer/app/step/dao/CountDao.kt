/*
 * Room access to the counts table, keyed by a date string. Inserting an entity whose date already
 * exists replaces the stored row.
 */
package com.jallanex.pedometer.app.step.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CountDao {
    /**
     * The LiveData form emits again when the table changes, and holds null while no row has that
     * date.
     */
    @Query("SELECT * FROM counts WHERE date = :date")
    fun queryLiveDataCountByDate(date: String): LiveData<CountEntity?>

    @Query("SELECT * FROM counts WHERE date = :date")
    fun queryCountByDate(date: String): CountEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCount(vararg step: CountEntity)

    /**
     * Matches the row by its primary key, date.
     */
    @Delete
    fun delete(entity: CountEntity)

    @Query("SELECT * FROM counts")
    fun loadAllCounts(): Array<CountEntity>
}
