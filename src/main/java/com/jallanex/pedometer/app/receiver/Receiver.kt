/*
 * Used by the boot and shutdown receivers: zeroes the in-memory saved-step mark and writes today's
 * record with systemCount and clearCount at 0 through MyApp.update.
 */
package com.jallanex.pedometer.app.receiver

import com.jallanex.common.kt.debugLogInfo
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.todayString
import com.jallanex.pedometer.app.step.dao.CountEntity

//清除步数信息
fun clearCountInfo() {
    //清除本地步数保存值
    MyApp.lastSaveSteps = 0
    val entity =
        CountEntity(
            todayString(),
            0
        )
    //system count 设置为0
    entity.systemCount = 0
    //设置清除偏移值为0
    entity.clearCount = 0
    //更新
    MyApp.update(entity)
    "清除步数信息".debugLogInfo()
}
