/*
 * Resets the stored step baseline through clearCountInfo once the device finishes booting, so
 * today's record starts again from the restarted sensor count.
 */
package com.jallanex.pedometer.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jallanex.common.kt.debugLogInfo

/**
 * 触发时机：系统完成启动后
 *
 * 作用，收到开机，清除步数信息，保证步数正确
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        "开机广播".debugLogInfo()
        clearCountInfo()
    }
}
