/*
 * Upgrades the database from version 2 to 3 by adding a non-null hour text column with an empty
 * default, which matches CountEntity.hour.
 */
package com.jallanex.pedometer.app.step.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

//数据库的版本升级
val migration_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE counts ADD COLUMN hour TEXT NOT NULL DEFAULT ''")
    }
}
