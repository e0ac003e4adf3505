/*
 * Room database at schema version 3, holding only the counts table and exposing its DAO.
 */
package com.jallanex.pedometer.app.step.dao

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * 用于代表数据库
 */
@Database(entities = [CountEntity::class], version = 3)
abstract class AppDatabase : RoomDatabase() {
    abstract fun countDao(): CountDao
}
