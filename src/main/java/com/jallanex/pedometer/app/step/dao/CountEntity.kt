/*
 * One day's step record, keyed by its date string. Raw sensor totals are stored in systemCount and
 * turned into a day's steps by subtracting a stored baseline. The derived getters can write back
 * through MyApp.update, or call clearCountInfo when the total drops below the baseline on today's
 * record.
 */
package com.jallanex.pedometer.app.step.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.todayString
import com.jallanex.pedometer.app.receiver.clearCountInfo

@Entity(tableName = "counts")
data class CountEntity(
    @PrimaryKey @ColumnInfo(name="date") val date: String,
    @ColumnInfo(name="zeroCount") var zeroCount: Int = 0,
) {
    /**
     * The hour column that migration_2_3 adds, with an empty default.
     */
    var hour : String = ""

    // 赋值时累加到原值上
    @ColumnInfo(name ="clearCount")
    var clearCount = 0
        set(value) {
            // Adds to the stored value instead of replacing it. For example, 100 followed by an
            // assignment of 50 gives 150.
            field += value
        }

    //真实的步数信息
    @ColumnInfo(name = "systemCount")
    var systemCount = 0
        set(value) {
            field = value
        }


    /**
     * Steps since clearCount, for example 5300 minus 5100 gives 200. A clearCount of 0 first takes
     * zeroCount, saves, and returns 0. A total below clearCount on today's record calls
     * clearCountInfo and returns 0.
     */
    val count: Int get() {
        if (clearCount != 0) {
            if (systemCount < clearCount) {
                // 系统步数小于记录值，视为系统数据被清零
                if (date == todayString()) {
                    clearCountInfo()
                }
            } else {
                return systemCount - clearCount
            }
        } else {
            clearCount = zeroCount
            MyApp.update(this)
        }
        return 0
    }

    /**
     * A zeroCount of 0 counts as unset: the read stores systemCount, saves and returns 0. A
     * systemCount below zeroCount means the counter was reset; otherwise 5300 minus 5000 gives 300.
     */
    val dayCount: Int get() {
        // 首次是直接把一个值存放到了zeroCount
        if (zeroCount == 0) {
            zeroCount = systemCount
            MyApp.update(this)


        } else {
            if (systemCount < zeroCount) {
                // 系统步数小于记录值，视为系统数据被清零
                if (date == todayString()) {
                    clearCountInfo()
                }
            } else {
                return systemCount - zeroCount
            }
        }
        return 0
    }

    /**
     * Written out by hand because a data class toString would only show date and zeroCount.
     */
    override fun toString(): String {
        return "CountEntity(date='$date', zeroCount=$zeroCount, hour='$hour', clearCount=$clearCount, systemCount=$systemCount)"
    }

}
