/*
 * Routes two system broadcasts: shutdown resets the stored step baseline through clearCountInfo,
 * and a date change calls todayCountEntity; any other or null action is ignored.
 */
package com.jallanex.pedometer.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jallanex.common.kt.debugLogInfo
import com.jallanex.pedometer.app.kt.todayCountEntity

/**
 * 接收关机广播和日期变化广播
 */
class MyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_SHUTDOWN -> {
                //关机广播
                "接收到关机广播".debugLogInfo()
                clearCountInfo()
            }
            Intent.ACTION_DATE_CHANGED -> {
                "ACTION_DATE_CHANGED".debugLogInfo()
                // The entity this call returns is not used here.
                todayCountEntity()
            }
        }
    }
}
